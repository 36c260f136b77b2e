/*
 * Shows the about screen by inflating its layout, and keeps no state and handles no input.
 */
package com.britevel.xingzoushengyin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

//关于界面
public class AboveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_above);
    }
}
