/*
 * Screen with three text entries that share one click listener, which acts on the id of the
 * clicked view. One entry shares a link as plain text through the system chooser, one opens
 * AboveActivity, and one shows a customer-service dialog with a phone number.
 */
package com.britevel.xingzoushengyin.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.britevel.xingzoushengyin.AboveActivity;
import com.britevel.xingzoushengyin.R;

//分享界面
public class ShareFragment extends Fragment {
    private TextView tvShare,tvAbove,tvRelation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.fragment_share, container, false);
        return views;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvShare = view.findViewById(R.id.share);
        tvAbove = view.findViewById(R.id.above);
        tvRelation = view.findViewById(R.id.relation);

        // One listener instance serves all three views.
        OnClick onClick =new OnClick();
        tvShare.setOnClickListener(onClick);
        tvAbove.setOnClickListener(onClick);
        tvRelation.setOnClickListener(onClick);
    }
    //联系客服显示对话框
    private void relation() {
        // Both buttons have null listeners, so either one only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle("客服")
                .setMessage("联系客服 :   13000000000")
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
    }

    class OnClick implements View.OnClickListener{
        /**
         * Reused across clicks; each case that needs it assigns a new Intent before using it.
         */
        Intent intent = null;
        @Override
        public void onClick(View view) {
            // Clicks on any other view id are ignored.
            switch (view.getId()) {
                case R.id.share:
                //开启分享功能
                intent = new Intent(Intent.ACTION_SEND);
                // With ACTION_SEND and text/plain, any app that accepts text can receive the link
                // as EXTRA_TEXT; createChooser shows the app picker every time.
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"http://www.share.example/images/fenxiang.png");
                startActivity(Intent.createChooser(intent, "分享"));
                    break;
                case R.id.above:
                intent = new Intent(getActivity(), AboveActivity.class);
                startActivity(intent);
                    break;
                case R.id.relation:
                relation();
                    break;
            }
        }
    }
}
