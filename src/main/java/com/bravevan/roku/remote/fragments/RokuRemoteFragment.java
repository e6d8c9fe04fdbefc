/*
 * Maps the thirteen pad buttons to key commands for one device. onCreateView reads the device from
 * the host activity's intent, connects a client to it and stores both in the static fields. It
 * then registers this fragment as each button's listener. Each listener callback turns the view
 * into a RokuKey with getKey and sends it through the static keyPressCallback.
 */
package com.bravevan.roku.remote.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bravevan.remote.tv.RokuButton;
import com.bravevan.remote.tv.RokuExControlClient;
import com.bravevan.remote.tv.RokuKey;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.remote.tv.http.RokuHttpResponse;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.activities.RokuRemoteActivity;

import java.io.IOException;

/**
 * The remote pad. A tap sends a key press, a long press a key down and its release a key up.
 * The device and its client are static so the home-screen widgets can reuse the live connection.
 */
public class RokuRemoteFragment extends Fragment implements RokuButton.RokuButtonActionListener {

    /**
     * Overwritten each time a pad view is created, so it always holds the device of the most
     * recently created pad.
     */
    public static RokuSearchResult mRsr;
    /**
     * Replaced on each onCreateView together with mRsr.
     */
    public static RokuExControlClient rokuClient;

    /**
     * Kept only so getKey can match the pressed view against them by identity.
     */
    private RokuButton upBtn, downBtn, leftBtn, rightBtn, selectBtn, backBtn, homeBtn,
            rwdBtn, fwdBtn, playBtn, pauseBtn, replayBtn, infoBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_roku_remote, container, false);

        // The host's intent must carry this extra under RokuRemoteActivity's key.
        mRsr = getActivity().getIntent().getParcelableExtra(RokuRemoteActivity.EXTRA_ROKU_SEARCH_RESULT);
        rokuClient = RokuExControlClient.connect(getActivity(), mRsr);

        upBtn = button(view, R.id.upBtn);
        downBtn = button(view, R.id.downBtn);
        leftBtn = button(view, R.id.leftBtn);
        rightBtn = button(view, R.id.rightBtn);
        selectBtn = button(view, R.id.selectBtn);
        backBtn = button(view, R.id.backBtn);
        homeBtn = button(view, R.id.homeBtn);
        rwdBtn = button(view, R.id.rwdBtn);
        fwdBtn = button(view, R.id.fwdBtn);
        playBtn = button(view, R.id.playBtn);
        pauseBtn = button(view, R.id.pauseBtn);
        replayBtn = button(view, R.id.replayBtn);
        infoBtn = button(view, R.id.infoBtn);
        return view;
    }

    /**
     * The id must name a RokuButton in the inflated layout, or the assignment from findViewById
     * fails with a cast error.
     */
    private RokuButton button(View parent, int id) {
        RokuButton b = parent.findViewById(id);
        b.setRokuButtonActionListener(this);
        return b;
    }

    /**
     * Same mapping as ChatHeadService's pad: pause sends Play (the device toggles it).
     */
    private RokuKey getKey(View v) {
        // A view that matches none of the thirteen buttons leaves the key null.
        RokuKey key = null;
        // Views are compared by reference, and the first match wins. For example, a tap on
        // replayBtn passes the nine earlier checks and yields INSTANTREPLAY.
        if (upBtn == v) {
            key = RokuKey.UP;
        } else if (rightBtn == v) {
            key = RokuKey.RIGHT;
        } else if (downBtn == v) {
            key = RokuKey.DOWN;
        } else if (leftBtn == v) {
            key = RokuKey.LEFT;
        } else if (homeBtn == v) {
            key = RokuKey.HOME;
        } else if (selectBtn == v) {
            key = RokuKey.SELECT;
        } else if (backBtn == v) {
            key = RokuKey.BACK;
        } else if (fwdBtn == v) {
            key = RokuKey.FWD;
        } else if (rwdBtn == v) {
            key = RokuKey.REV;
        } else if (replayBtn == v) {
            key = RokuKey.INSTANTREPLAY;
        } else if (playBtn == v) {
            key = RokuKey.PLAY;
        } else if (pauseBtn == v) {
            key = RokuKey.PLAY;
        } else if (infoBtn == v) {
            key = RokuKey.INFO;
        }
        return key;
    }

    @Override
    public void onRokuKeyDown(View v) {
        // getKey returns the same key for the same view, so the key up sent on release matches
        // this key down.
        rokuClient.keyDown(getKey(v), keyPressCallback);
    }

    @Override
    public void onRokuKeyUp(View v) {
        rokuClient.keyUp(getKey(v), keyPressCallback);
    }

    @Override
    public void onRokuKeyPress(View v) {
        rokuClient.keyPress(getKey(v), keyPressCallback);
    }

    /**
     * Shared by the pad and the widgets; it only logs the outcome.
     */
    public static RokuExControlClient.KeypressCallback keyPressCallback = new RokuExControlClient.KeypressCallback() {
        // Runs once the device has accepted the request.
        @Override
        public void onSuccess(RokuHttpResponse rokuHttpResponse) {
            Log.d("RokuRemoteFragment", "key sent");
        }

        @Override
        public void onFailure(Response response, Throwable throwable) {
            // Gets the device's response, so the request reached the device but was not accepted.
            Log.d("RokuRemoteFragment", "key refused: " + throwable);
        }

        @Override
        public void onError(Request request, IOException e) {
            // Gets only the request and an IOException, meaning no response came back.
            Log.d("RokuRemoteFragment", "no answer: " + e);
        }
    };
}
