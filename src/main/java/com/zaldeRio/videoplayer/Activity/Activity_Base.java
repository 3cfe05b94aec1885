package com.zaldeRio.videoplayer.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's home screen.
 */
public class Activity_Base extends AppCompatActivity {
}
