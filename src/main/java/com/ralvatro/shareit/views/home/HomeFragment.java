/*
 * Builds the home screen, which shows whether the phone's web server is sharing and how to reach
 * it. On view creation it reads the running flag and port from Config and the device address from
 * Wifi, then picks one of two layouts. When the server is running, it shows the stop prompt and
 * the browser link, and the share button pulses without end. Otherwise it shows the share prompt
 * and the button bounces once.
 */
package com.ralvatro.shareit.views.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.ralvatro.shareit.R;
import com.ralvatro.shareit.bussiness.Config;
import com.ralvatro.shareit.bussiness.MyBounceInterpolator;
import com.ralvatro.shareit.bussiness.Wifi;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    public Button buttonShare;
    public LinearLayout linearLayoutLink;
    public TextView textViewHomeTitle, textViewTitleLink, textViewLink;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // ViewModelProviders.of(this) scopes the model to this fragment, so it lives as long as
        // the fragment does.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        // Passing false leaves attaching the view to the fragment manager; the container only
        // supplies layout parameters.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        Config config = new Config( getActivity() );

        textViewHomeTitle = root.findViewById( R.id.text_home );
        textViewTitleLink = root.findViewById( R.id.text_link );
        linearLayoutLink = root.findViewById( R.id.linearLayoutLink );
        textViewLink = root.findViewById( R.id.text_link_value );

        // The link title and link box start hidden, so the stopped layout shows only the title and
        // button; the running branch makes them visible again.
        textViewTitleLink.setVisibility( View.GONE );
        linearLayoutLink.setVisibility( View.GONE );

        buttonShare = root.findViewById( R.id.button_share_it );

        Wifi wifi = new Wifi( getActivity() );

        // The server state is read only here, so a start or stop is not reflected until the view
        // is created again.
        if( config.getWebServerRunning() ) {
            textViewHomeTitle.setText( getActivity().getString(R.string.tap_to_stop) );
            textViewTitleLink.setText( getActivity().getString(R.string.browser_link) );
            textViewTitleLink.setVisibility( View.VISIBLE );
            linearLayoutLink.setVisibility( View.VISIBLE );
            String link = "http://" + wifi.getIpAddress() + ":" + config.getWebServerPort();
            textViewLink.setText( link );
            // Clears any rotation before the sharing background is applied.
            buttonShare.setRotation( 0f );
            buttonShare.setBackgroundResource( R.drawable.sharing);
            startAnimButtonShareLoop();
        } else {
            textViewHomeTitle.setText( getActivity().getString(R.string.tap_to_share) );
            // Only a stopped server gets the single bounce: a view holds one animation at a time,
            // so it would replace the looping one above.
            startAnimButtonShare();
        }

        return root;
    }

    /**
     * Plays the scale animation once, shaped by the bounce interpolator.
     */
    private void startAnimButtonShare(){
        Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scale);

        // Use custom animation interpolator to achieve the bounce effect
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);

        // Start animating the button
        buttonShare.startAnimation(myAnim);
    }

    public void startAnimButtonShareLoop(){
        Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scale);

        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        // An infinite repeat keeps the button pulsing for as long as this view shows the running
        // state.
        myAnim.setRepeatCount( Animation.INFINITE );

        buttonShare.startAnimation(myAnim);
    }
}
