package com.syvonix.utility;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void appName() {
    Application app = RuntimeEnvironment.getApplication();
    assertEquals("FinoChat", app.getString(com.syvonix.finochatapp.R.string.app_name));
  }
}
