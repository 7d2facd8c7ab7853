package com.lanraria.insmscollection.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the detail screens.
 */
public class BaseSticker extends AppCompatActivity {
}
