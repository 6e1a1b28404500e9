// Stand-in for the Smart Location library's provider that may ask the user to switch location on
// (see SmartLocation): here it only gates the updates; there is no settings dialog to answer.
package com.syvonix.lib.applet.modules.location.api.providers.impl;

import android.content.Intent;

public class ActivityResultLocationProvider {

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
