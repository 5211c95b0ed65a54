package com.zendavel.cloud;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.zendavel.cloud.impl.QnapCloudCredentialModelImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The QID token store that sign-in, refresh and sign-out go through. */
@RunWith(RobolectricTestRunner.class)
public class CloudCredentialJobsTest {

    @Test
    public void signedInTokensAreStoredAndAnInvalidatedAccessTokenStaysInvalid() {
        Context context = RuntimeEnvironment.getApplication();
        // what the sign-in stores once the account's user id is known
        QCL_CloudUtil.updateQidInfoIntoDB(context, "uid-1", "access-1", "refresh-1", "Ann", null, "ann@example.com", "uid-1", "global");

        QnapCloudCredentialModel model = QnapCloud.Companion.getCredentialModel(context);
        assertEquals("access-1", model.getCredential("uid-1").getAccessToken());

        // an access token the cloud refused (code 1013001) is dropped, the refresh token is kept
        model.invalidateAccessToken("uid-1");
        // A new model instance reads the stored tokens again, so these checks see what was
        // persisted and not what the first model holds in memory.
        QnapCloud.Credential reread = new QnapCloudCredentialModelImpl(context).getCredential("uid-1");
        // An invalidated access token reads back as the empty string, not null, while the
        // account's refresh token survives.
        assertEquals("", reread.getAccessToken());
        assertEquals("refresh-1", reread.getRefreshToken());

        // a refreshed token replaces it for the same account
        model.setCloudCredential("uid-1", new QnapCloud.Credential("uid-1", "access-2", "refresh-1"));
        assertEquals("access-2", new QnapCloudCredentialModelImpl(context).getCredential("uid-1").getAccessToken());
    }
}
