/*
 * Runs a one-shot red packet claim. Tapping the button starts an endless flip of it and a single
 * "job_packet" request, and the result is kept in the shared field result. The flip's repeat
 * callback polls that field every cycle, stops the spin and fills in the gold value and message
 * once it is set. onStop and onStart pause and restart the spin through the spinStopped flag.
 */
package com.sina.wabei.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.a.ThrottleClickListener;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.event.InitUserEvent;
import com.sina.wabei.model.RedPacket;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.HttpException;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.util.StringUtil;

public class RedPacketActivity extends MyActivity {


    @Id(id = R.id.btn_view)
    View btnView;

    @Id(id = R.id.iv_red_packet)
    ImageView rebPacket;

    @Id(id = R.id.tv_gold_value)
    TextView goldValue;

    @Id(id = R.id.tv_packet_info)
    TextView packetInfo;

    @Id(id = R.id.iv_close_packet)
    private ImageView closePacket;

    @Id(id=R.id.tv_packet_title)
    private TextView packetTitle;

    /**
     * Counts failed requests for the retry rule in jobPacket; each tap resets it to zero.
     */
    private int retryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_red_packet);
        ViewHelper.init(this);
        initRedpacketHeight();
        packetTitle.setText(App.a(R.string.day_packet_count, Preference.getString(47, "4")));
        // The request starts only while result is null, so once a packet is claimed further taps
        // do nothing; the button also stays disabled and selected.
        btnView.setOnClickListener(new ThrottleClickListener(v -> {
            retryCount = 0;
            btnView.setEnabled(false);
            if(result == null){
                startAnim();
                jobPacket();
                btnView.setSelected(true);
            }
        }));

        closePacket.setOnClickListener(v->finish());
    }

    /**
     * Written by the request callbacks and read on each animation repeat; non-null means the
     * outcome is ready to show.
     */
    RedPacket result;

    private void jobPacket(){
        // Success stores the packet; failure always ends with a result holding the server message,
        // so the spin can stop.
        RxHttp.callItem("job_packet", RedPacket.class,
                (packet)-> result = packet ,
                (success, exception)->{
                    // This error code is not retried: its message becomes the result at once.
                    if(201030 == exception.code){
                        result = new RedPacket();
                        result.message = exception.message;
                    }else{
                        // Other errors retry: failures seen at counts 0 and 1 retry, and the one
                        // at count 2 gives up, so at most three requests run.
                        if(retryCount < 2){
                            jobPacket();
                        }else{
                            result = new RedPacket();
                            result.message = exception.message;
                        }
                        retryCount++;
                    }
                });
    }

    ObjectAnimator rotationY;

    /** Set when onStop broke off a spin whose result had not shown yet. */
    private boolean spinStopped;

    private void startAnim(){
        // With only an end value the view turns from its current rotationY to 180, and RESTART
        // replays that every 800 ms until cancelled.
        rotationY = ObjectAnimator.ofFloat(btnView, "rotationY", 180f);
        rotationY.setDuration(800L);
        rotationY.setInterpolator(new LinearInterpolator());
        rotationY.setRepeatCount(ValueAnimator.INFINITE);
        rotationY.setRepeatMode(ValueAnimator.RESTART);
        rotationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // Polling here means the result shows at a cycle boundary, up to 800 ms after it
                // arrives.
                if(result != null){
                    rotationY.cancel();
                    if(result != null){
                        // A gold value and an InitUserEvent on the bus come only for a positive
                        // amount; the message shows either way.
                        if(0 < result.money){
                            goldValue.setText(String.valueOf(result.money));
                            BusProvider.post(new InitUserEvent());
                        }
                        packetInfo.setVisibility(View.VISIBLE);
                        final String info = result.message;
                        // The message is rendered as HTML unless StringUtil.isEmpty rejects it.
                        if(!StringUtil.isEmpty(info)) {
                            packetInfo.setText(Html.fromHtml(info));
                        }
                    }
                }
            }
        });
        rotationY.start();
    }

    private void initRedpacketHeight(){
        // setLayerType exists from API 11, hence the version check.
        if(Build.VERSION.SDK_INT >=11)
            btnView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        btnView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int y = btnView.getTop();
                        int height = btnView.getHeight();
                        // A top of 0 means layout has not placed the button yet, so the listener
                        // stays until a real position arrives.
                        if(y != 0) {
                            btnView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Ends the image at the button's vertical centre, e.g. top 600 and
                            // height 200 give a height of 700.
                            rebPacket.getLayoutParams().height = y + (height/2);
                            rebPacket.requestLayout();
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A spin that onStop broke off starts again, so its result still shows when it repeats.
        if (spinStopped) {
            spinStopped = false;
            // startAnim builds a fresh animator with its own listener, replacing the one cancelled
            // in onStop.
            startAnim();
        }
    }

    @Override
    protected void onStop() {
        // The animation is stopped here so its repeat callback does not keep touching views after
        // the screen is hidden; onStart spins it again.
        if(rotationY != null && rotationY.isRunning()){
            // Listeners go first so cancel does not reach the repeat callback while the screen is
            // stopped.
            rotationY.removeAllListeners();
            rotationY.cancel();
            spinStopped = true;
        }
        super.onStop();
    }
}
