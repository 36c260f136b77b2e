/*
 * Shows eight full-screen pictures in a looping ViewPager and plays one bundled song per picture,
 * with a play/pause button, a progress bar and minute and second labels. The pager has two extra
 * end pages; the adapter's finishUpdate jumps from them to the real page that shows the same
 * image. Each page selection stops and releases the current MediaPlayer, builds a player for that
 * page's song and calls startMusic. While a song plays, a Handler and a Runnable call each other
 * about once a second to refresh the progress. When the stored is_first_start flag is still false,
 * a hint layout dims the pager for three seconds.
 */
package com.britevel.xingzoushengyin.Fragment;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.britevel.xingzoushengyin.R;
import com.britevel.xingzoushengyin.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//精华音乐界面的Fragment
public class MusicFragment extends Fragment {
    /**
     * Value of the is_first_start preference read in onCreate; false means the hint has not been
     * shown yet.
     */
    private boolean isFirstStart;
    private RelativeLayout handLayout;
    private TextView tvTotalMinutes, tvTotalSeconds, tvCurrentMinutes, tvCurrentSeconds, hand;
    private ImageView imPlay;
    private ProgressBar progressBar;
    private int pageIndex = 0;
    private List<Integer> mData;
    private MediaPlayer mediaPlayer;
    /**
     * Last player position in ms, written to the progress bar on each refresh tick.
     */
    private int currentMusic;
    /**
     * Playback position in ms where play resumes; 0 makes startMusic play from the beginning and
     * set the progress bar's max. Pausing stores the position, while stopping, finishing a song or
     * changing page resets it to 0.
     */
    private int currentPlayPositionInSong;
    /**
     * Song length in ms set by startMusic; the refresh loop stops once the position reaches it.
     */
    private int duration;
    private ViewPager viewPager;
    private ArrayList<View> pageview;
    /**
     * Order matters: image i pairs with song mData.get(i), because both are picked with the same
     * index modulo imgViews.size().
     */
    int images[] = {R.mipmap.pic11, R.mipmap.pic1, R.mipmap.pic7, R.mipmap.pic10
            , R.mipmap.pic5, R.mipmap.pic3, R.mipmap.pic8, R.mipmap.pic2,};
    private List<ImageView> imgViews;
    private FrameLayout frameLayout;
    /**
     * Page the adapter jumps to from an end page; getCurrentIndex may overwrite it before the
     * jump.
     */
    private int currentPosition = 0;

    /**
     * Stays 1 until handrunnable has hidden the hint; while it is 1, onPageSelected hides the hint
     * itself.
     */
    private int firstopen = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.fragment_music, container, false);
        return views;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imgViews = new ArrayList<>();
        viewPager = view.findViewById(R.id.viewPager);

        imPlay = view.findViewById(R.id.music_play);
        progressBar = view.findViewById(R.id.music_progress);
        tvTotalMinutes = view.findViewById(R.id.music_tv1);
        tvTotalSeconds = view.findViewById(R.id.music_tv2);
        tvCurrentMinutes = view.findViewById(R.id.main_tv3);
        tvCurrentSeconds = view.findViewById(R.id.main_tv4);

        handLayout = view.findViewById(R.id.music_hand_layout);
        hand = view.findViewById(R.id.music_tv_hand);

        frameLayout = view.findViewById(R.id.music_frame_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // One ImageView per picture; the adapter reuses these eight views for all ten pages
        // instead of creating new ones.
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(images[i]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgViews.add(imageView);
        }

        class ScreenPagerAdapter extends PagerAdapter {

            private List<ImageView> screenViews;
            private int currentIndex;

            public ScreenPagerAdapter(List<ImageView> screenViews) {
                this.screenViews = screenViews;
            }

            @Override
            public void startUpdate(View container) {

            }

            @Override
            public int getCount() {
                // The two extra pages make the pager wrap around: with 8 images, pages 0..9 show
                // images 0..7, then 0 and 1 again.
                return screenViews != null ? screenViews.size() + 2 : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so an identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                int newPosition = position % screenViews.size();
                ImageView imageView = imgViews.get(newPosition);
                // Pages 0 and 8, and pages 1 and 9, share one ImageView, so it is detached from
                // its current parent before being added again; destroyItem never removes views.
                ViewParent vp = imageView.getParent();
                if (vp != null) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(imageView);
                }
                ((ViewPager) container).addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
            }

            /**
             * Runs after every pager update. Page 0 jumps to page 8 (from the second update on, see
             * getCurrentIndex) and the last page (9) to page 1; each pair shows the same image.
             */
            @Override
            public void finishUpdate(View container) {
                super.finishUpdate(container);
                int currentItemPosition = viewPager.getCurrentItem();
                if (currentItemPosition == 0) {
                    currentPosition = screenViews.size();
                    getCurrentIndex();
                    // A jump without animation still changes the current item, so onPageSelected
                    // runs and switches to the song of the target page.
                    viewPager.setCurrentItem(currentPosition, false);
                } else if (currentItemPosition == (screenViews.size() + 2 - 1)) {
                    currentPosition = 1;
                    getCurrentIndex();
                    viewPager.setCurrentItem(currentPosition, false);
                }
            }

            @Override
            public Parcelable saveState() {
                // No pager state is saved, and restoreState ignores whatever it gets.
                return null;
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

        }

        ScreenPagerAdapter adapter = new ScreenPagerAdapter(imgViews);
        viewPager.setAdapter(adapter);
        // The click listener below relies on the player that the first finishUpdate creates for
        // song 0.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // true reverses the drawing order of the pages.
        viewPager.setPageTransformer(true, new VerticalPageTransformer());

        // One song per image, in the same order; the list must be at least as long as images.
        mData = new ArrayList<>(Arrays.asList(R.raw.music4, R.raw.music5, R.raw.music9, R.raw.music7, R.raw.music8, R.raw.music1, R.raw.music2, R.raw.music10));

        imPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap finds song 0 prepared but not playing, so it starts that song from
                // 0.
                boolean isPlay = mediaPlayer.isPlaying();
                if (isPlay) {
                    pauseMusic();
                } else {
                    startMusic();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferencesUtil settings = new SharedPreferencesUtil(getActivity(), "config");
        isFirstStart = settings.getBoolean("is_first_start");
        new MediaPlayer().release();

        // Only the first start shows the hint, because the flag is saved as true right after the
        // message is queued.
        if (!isFirstStart) {
            handler.sendEmptyMessage(1);
            settings.putBoolean("is_first_start", true);
        }

    }

    /**
     * Creates the first player only while mediaPlayer is still null. That first call also keeps the
     * pager on page 0, as a jump would select page 8 and start its song before the first swipe.
     */
    public void getCurrentIndex() {
        // Worked values for 8 images: page 1 plays song 1, and page 8 plays song 0.
        int currentIndex = currentPosition % imgViews.size();
        if (mediaPlayer == null) {
            currentPosition = currentIndex;
            mediaPlay(currentIndex);
        }
    }

    public class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // For a page halfway out (position 0.5), X becomes minus half the width, which cancels
            // the pager's sideways shift, and Y becomes plus half the height, so the pages appear
            // to slide vertically.
            if (position < -1) {
                //[-Infinity，-1) [移出左侧屏幕，保持不变
            } else if (position <= 1) {
                //[-1，1] [从左到右或者从右到左正在滑走或者滑出屏幕
                page.setTranslationX(-position * page.getWidth());
                page.setTranslationY(position * page.getHeight());
            } else {
                // (1，+Infinity] 移出右侧屏幕
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Keeps the refresh loop going: runnable sends 0 again, so ticks repeat about
                    // every second until the song is paused, ends or reaches duration.
                    if (mediaPlayer.isPlaying() && currentPlayPositionInSong < duration) {
                        handler.postDelayed(runnable, 1000);
                    }
                    break;
                case 1:
                    // Shows the hint and dims the pager to 30% opacity; handrunnable undoes this
                    // three seconds later, and a page selection can hide it sooner.
                    handLayout.setVisibility(View.VISIBLE);
                    hand.setVisibility(View.VISIBLE);
                    viewPager.setAlpha(0.3f);
                    handler.postDelayed(handrunnable, 3000);
                    break;
                default:
                    break;
            }
        }
    };

    Runnable handrunnable = new Runnable() {
        @Override
        public void run() {
            firstopen = 0;
            handLayout.setVisibility(View.GONE);
            viewPager.setAlpha(1);
            // Drops the field's reference after its single run.
            handrunnable = null;
        }
    };

    //更新界面UI显示的Runnable
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            currentMusic = mediaPlayer.getCurrentPosition();//更新当前秒数
            progressBar.setProgress(currentMusic);
            //更新当前播放的位置
            currentPlayPositionInSong = mediaPlayer.getCurrentPosition();

            //当前播放位置不足总时长换算成分钟和秒
            int minutes = (currentPlayPositionInSong / 1000) / 60;
            int seconds = (currentPlayPositionInSong / 1000) % 60;
            // Example: 125000 ms gives 2 minutes and 5 seconds; the seconds are shown as 5, with
            // no leading zero.
            String mm = String.valueOf(minutes);
            String ss = String.valueOf(seconds);
            //把当前的播放时长的分钟和秒赋值给视图控件
            tvCurrentMinutes.setText(mm);
            tvCurrentSeconds.setText(ss);
            //再次发送空消息
            handler.sendEmptyMessage(0);
        }
    };

    //播放音乐
    private void startMusic() {
        // Does nothing when there is no player or it is already playing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            //获取到总时长，分钟和秒钟
            duration = mediaPlayer.getDuration();
            // Total length example: 185000 ms shows 3 and 5.
            int minutes = (duration / 1000) / 60;
            int seconds = (duration / 1000) % 60;
            String mm = String.valueOf(minutes);
            String ss = String.valueOf(seconds);
            //赋值给界面UI 显示总时长的控件
            tvTotalMinutes.setText(mm);
            tvTotalSeconds.setText(ss);
            //发送空消息
            handler.sendEmptyMessage(0);
            //判断如果当前音乐的播放位置为0 之前点击过停止播放
            if (currentPlayPositionInSong == 0) {
                imPlay.setBackground(null);
                imPlay.setImageResource(R.mipmap.stop);
                //设置进度条的总长度
                progressBar.setMax(duration);
                // With an error listener that returns true, the error counts as handled and the
                // completion listener is not called after an error.
                errorListener();
                mediaPlayer.start();
            } else {
                //滑动进度条到暂停状态记录的位置继续播放
                mediaPlayer.seekTo(currentPlayPositionInSong);
                errorListener();
                mediaPlayer.start();
                imPlay.setImageResource(R.mipmap.stop);
            }
        }
    }

    //音乐播放选择
    public void mediaPlay(int currentIndex) {
        //实例化MediaPlayer
        mediaPlayer = new MediaPlayer();
        //AudioManager表示音乐的类型 例如铃声，通知，多媒体，闹钟，系统类型
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.release();
        //创建MediaPlayer
        mediaPlayer = MediaPlayer.create(getActivity(), mData.get(currentIndex));
        // A song that ends on its own shows play, and play starts it again from 0.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ends the refresh loop, so the labels keep their last values.
                handler.removeCallbacks(runnable);
                currentPlayPositionInSong = 0;
                imPlay.setImageResource(R.mipmap.play);
            }
        });
    }

    //播放音乐异常时的处理
    public void errorListener() {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
    }

    //暂停音乐的方法
    private void pauseMusic() {
        // Ignored unless a song is playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            //暂停音乐记录当前音乐播放的位置
            currentPlayPositionInSong = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            imPlay.setBackground(null);
            imPlay.setImageResource(R.mipmap.play);
            // A tick already posted may still run once; after that the handler's not-playing check
            // ends the loop.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 停止播放音乐
     */
    private void stopMusic() {
        if (mediaPlayer != null) {
            // Both branches end with the position at 0 and a stopped player; a stopped player must
            // be prepared again before it can play, so both callers reset and release it right
            // after.
            if (currentPlayPositionInSong == 0) {
                //让音乐停在播放的位置
                mediaPlayer.pause();
                // 把进度条重置到0
                mediaPlayer.seekTo(0);
                //停止播放音乐
                mediaPlayer.stop();
                imPlay.setBackground(null);
                imPlay.setImageResource(R.mipmap.play);
            } else {
                currentPlayPositionInSong = 0;
                mediaPlayer.pause();
                //让音乐停在播放的位置
                mediaPlayer.seekTo(currentPlayPositionInSong);
                mediaPlayer.stop();
                imPlay.setBackground(null);
                imPlay.setImageResource(R.mipmap.play);
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        //当有状态变成调用
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        // 当滑动的时候调用
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // 当页面改变的时候调用
        @Override
        public void onPageSelected(int position) {

            // Swiping before the hint timer fires hides the hint early.
            if (firstopen == 1) {
                handLayout.setVisibility(View.GONE);

                viewPager.setAlpha(1);
            }

            // Stopping first also sets currentPlayPositionInSong to 0, so startMusic plays the new
            // song from its start and sets the progress bar's max.
            stopMusic();
            mediaPlayer.reset();
            mediaPlayer.release();

            // A fresh player is built for every selection before startMusic runs.
            // Positions 0..9 map to songs 0..7, then 0 and 1 again.
            //播放当前位置的歌曲
            mediaPlay(position % imgViews.size());
            //播放音乐
            startMusic();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the handler's queued ticks and messages, then stops before reset and release. This
        // needs a non-null player.
        handler.removeCallbacksAndMessages(null);
        stopMusic();
        mediaPlayer.reset();
        mediaPlayer.release();
    }
}
