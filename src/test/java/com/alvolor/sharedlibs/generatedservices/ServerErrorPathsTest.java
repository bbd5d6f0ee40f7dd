package com.alvolor.sharedlibs.generatedservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.alvolor.sharedlibs.core.Error;
import com.alvolor.sharedlibs.generatedservices.redeemcredits.RedeemCreditsResponseParser;
import com.alvolor.sharedlibs.generatedservices.servertimestamp.ServerTimestampResponseParser;
import com.alvolor.sharedlibs.utils.ServerErrorBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerErrorPathsTest {

    @Test
    public void platformErrorBodiesAreThrownAsErrorsWithTheirCode() throws Throwable {
        assertNull(new ServerErrorBuilder("status=ok;;;timestamp=42").build());
        assertEquals(42L, (long) new ServerTimestampResponseParser("status=ok;;;timestamp=42".getBytes()).getResponse());

        try {
            new ServerTimestampResponseParser("status=error;;;Error::0000003".getBytes()).getResponse();
            fail("error body parsed");
        } catch (Error error) {
            assertEquals(3, error.getErrorCode());
        }
        try {
            new RedeemCreditsResponseParser("Error::0000013".getBytes()).getResponse();
            fail("error body parsed");
        } catch (Error error) {
            assertEquals(13, error.getErrorCode());
        }
    }
}
