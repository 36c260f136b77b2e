/*
 * Keeps the music and share screens in one container and switches between them with two tab views.
 * onCreate adds both fragments once and hides the share screen. After that, each tab click only
 * changes which of the two is visible, so neither fragment is recreated.
 */
package com.britevel.xingzoushengyin;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.britevel.xingzoushengyin.Fragment.MusicFragment;
import com.britevel.xingzoushengyin.Fragment.ShareFragment;

//主界面：下方两个标签切换音乐和分享界面
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The same two instances are used in every transaction, because show and hide only work on
     * fragments that were added here.
     */
    private Fragment musicFragment = new MusicFragment();
    private Fragment shareFragment = new ShareFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both stay added and are only shown or hidden, so a playing song and its progress loop
        // go on while the share screen is shown.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, musicFragment)
                .add(R.id.main_container, shareFragment)
                .hide(shareFragment)
                .commit();
        findViewById(R.id.main_tab_music).setOnClickListener(this);
        findViewById(R.id.main_tab_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two tab views register this listener, so any click that is not on the music tab
        // is treated as the share tab.
        boolean music = view.getId() == R.id.main_tab_music;
        getSupportFragmentManager().beginTransaction()
                .show(music ? musicFragment : shareFragment)
                .hide(music ? shareFragment : musicFragment)
                .commit();
    }
}
