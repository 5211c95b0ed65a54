package com.zendavel.mobile.qnotes3.login.activity;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchP3Test {
    @Test
    public void t() throws Exception {
        QBW_ServerController c = new QBW_ServerController(RuntimeEnvironment.getApplication());
        QCL_Server s = new QCL_Server();
        s.setName("x"); s.setHost("127.0.0.1"); s.setUsername("admin"); s.setPassword("admin"); s.setPort("1234"); s.setSystemPort("1234");
        java.lang.reflect.Method m = QBW_ServerController.class.getDeclaredMethod("newServerToDB", QCL_Server.class);
        System.out.println("methods: " + java.util.Arrays.toString(QBW_ServerController.class.getDeclaredMethods()).replace(",", "\n").lines().filter(l -> l.contains("newServer")).toList());
        System.out.println("RESULT " + c.newServer(s) + " list=" + c.getServerList().size());
    }
}
