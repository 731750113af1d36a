/*
 * Launches the login activity and prints to standard output the backend's domain and a plain-text
 * outline of the first screen's visible views. It then checks that the email field is shown and
 * that the login label is in the outline. describe walks the view tree depth first to build that
 * outline.
 */
package com.selvatro.safetyfirst_android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvatro.safetyfirst_android.controllers.login.ActivityLogin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program's start (README, Start): the launcher activity of the manifest, launched with the
 * stand-in back end running, printing what the first screen shows.
 */
public class ProgramStartTest extends AppTestBase {

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        ActivityLogin login = launch();
        StringBuilder screen = new StringBuilder();
        describe(login.getWindow().getDecorView(), screen);
        System.out.println("Back end: " + backend.domain());
        System.out.println("First screen: " + login.getClass().getSimpleName() + "\n" + screen);

        assertEquals(View.VISIBLE, login.findViewById(R.id.etEmail).getVisibility());
        // The login string can appear anywhere in the outline, as a button's text or as a label.
        assertTrue(screen.toString().contains(login.getString(R.string.login)));
    }

    /**
     * An invisible view is skipped together with all its children. Text fields print as [hint:
     * text], buttons as (text), and other text views only when their text is not empty. EditText
     * and Button are both TextViews, so they are tested first.
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof EditText)
            out.append("  [").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText()).append("]\n");
        else if (view instanceof Button)
            out.append("  (").append(((Button) view).getText()).append(")\n");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append("\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), out);
    }
}
