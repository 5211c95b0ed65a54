package com.lanmetro.base.wrapper.loginmanager.datastruct;

/** The role delegation part of an authLogin answer (kept by QBW_CommandResultController). */
public class qm_authlogin_role_delegation {
}
