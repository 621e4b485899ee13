package com.taltazo.tittle.android.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Runs the first-use tutorial as five swipeable image pages with a circle indicator, and reports
 * its end to the host activity through TutorialActionListener. onCreate builds the adapter,
 * onViewCreated wires the pager, the indicator, the touch detector and the skip text, and the
 * callback is valid only between onAttach and onDetach. Both the skip text and a confirmed single
 * tap on the fifth page send this class's TAG to onTutorialSkipClicked.
 */
public class FirstFunctionTutorialFragment extends Fragment {

    public static final String TAG = FirstFunctionTutorialFragment.class.getSimpleName();

    private ViewPager vTutorialPager;
    private CirclePageIndicator vPagerIndicator;
    private TextView vBtnSkip;

    private TutorialPagerAdapter mPagerAdapter;
    private GestureDetector mGestureDetector;

    private TutorialActionListener mCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of this array is the page order; its length of five sets the page count.
        mPagerAdapter = new TutorialPagerAdapter(getChildFragmentManager(),
            new int[]{
                R.drawable.first_page_tutorial_1,
                R.drawable.first_page_tutorial_2,
                R.drawable.first_page_tutorial_3,
                R.drawable.first_page_tutorial_4,
                R.drawable.first_page_tutorial_5
            });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This cast throws ClassCastException if the host activity does not implement
        // TutorialActionListener.
        mCallback = (TutorialActionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        vTutorialPager = (ViewPager) view.findViewById(R.id.tutorial_pager);
        // Safe to set here because mPagerAdapter was created in onCreate, which runs first.
        vTutorialPager.setAdapter(mPagerAdapter);

        vPagerIndicator = (CirclePageIndicator) view.findViewById(R.id.tutorial_pager_indicator);
        vPagerIndicator.setFillColor(ContextCompat.getColor(getContext(), R.color.theme_red_1));
        vPagerIndicator.setPageColor(ContextCompat.getColor(getContext(), R.color.theme_black_6));
        // 0 is fully transparent, so the indicator circles are drawn without an outline.
        vPagerIndicator.setStrokeColor(0);
        vPagerIndicator.setViewPager(vTutorialPager);

        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        vTutorialPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passes every pager touch to the gesture detector, so single taps can be
                // recognised.
                return mGestureDetector.onTouchEvent(event);
            }
        });

        vBtnSkip = (TextView) view.findViewById(R.id.tvTutorialSkip);
        vBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onTutorialSkipClicked(TAG);
            }
        });
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the detector following the gesture, which it needs
            // before it can confirm a single tap.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // vTutorialPager is assigned only in onViewCreated, so the tap is declined if it is
            // still unset.
            if(vTutorialPager == null){
                return false;
            }

            // With five pages the last index is 4, so only a tap on page 4 ends the tutorial; taps
            // on pages 0 to 3 fall through.
            if(vTutorialPager.getCurrentItem() == (mPagerAdapter.getCount() - 1)){

                mCallback.onTutorialSkipClicked(TAG);
                return true;
            }

            // The base listener returns false, so a tap on an earlier page is not consumed.
            return super.onSingleTapConfirmed(e);
        }
    }
}
