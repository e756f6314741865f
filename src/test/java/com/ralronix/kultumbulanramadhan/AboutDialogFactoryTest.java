package com.ralronix.kultumbulanramadhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogFactoryTest {

    @Test
    public void aboutDialogShowsVersionAndCopyrightYear() {
        Context context = RuntimeEnvironment.getApplication();
        AlertDialog dialog = AboutDialogFactory.createAboutDialog(context);
        // Shown first because an AlertDialog installs its content only when created; before that,
        // findViewById finds nothing.
        dialog.show();

        TextView version = (TextView) dialog.findViewById(R.id.app_version);
        TextView copyright = (TextView) dialog.findViewById(R.id.copyright);
        // Substring checks, so any other text around the values in these views does not matter.
        assertTrue(version.getText().toString().contains("4.6.2"));
        assertTrue(copyright.getText().toString().contains("2016"));
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.about_separator).getVisibility());
    }
}
