/*
 * Fragment that shows one frame of an animation as a grid of dots and reads the painted dots back.
 * newInstance() packs position, frame and current colour into arguments, onCreate() unpacks them,
 * and onViewCreated() hands them to the DotGridLayout bound in onCreateView(). setColor() and
 * getFrameDataList() use the grid directly, so they only work once the view exists.
 */
package com.taltazo.tittle.android.paint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.AnimationFrame;
import com.taltazo.tittle.android.animation.AnimationFrameData;
import com.taltazo.tittle.android.paint.view.DotGridLayout;
import com.taltazo.tittle.android.paint.view.DotView;

public class EditPaintFrameFragment extends Fragment {
    public static final String TAG = EditPaintFrameFragment.class.getSimpleName();

    public static final String ARG_POSITION = "position";
    public static final String ARG_ANIMATION_FRAME = "animationFrame";
    public static final String ARG_COLOR = "color";

    private int mPosition;
    private String mColor;
    private AnimationFrame mAnimationFrame;

    @BindView(R.id.paint_frame_grid_dot)
    DotGridLayout vGridFrameDot;

    public static EditPaintFrameFragment newInstance(int position, AnimationFrame animationFrame, String currentColor) {
        EditPaintFrameFragment fragment = new EditPaintFrameFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putParcelable(ARG_ANIMATION_FRAME, animationFrame);
        args.putString(ARG_COLOR, currentColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPosition = getArguments().getInt(ARG_POSITION);
        mAnimationFrame = getArguments().getParcelable(ARG_ANIMATION_FRAME);
        mColor = getArguments().getString(ARG_COLOR);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_paint_frame, container, false);
        // Fills vGridFrameDot; until this runs the grid field is null.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        vGridFrameDot.setCurrentColor(mColor);
        vGridFrameDot.setDotViews(mPosition, mAnimationFrame);
    }

    public void setColor(String color) {
        vGridFrameDot.setCurrentColor(color);
    }

    /**
     * The dot at child index i on a page maps to key page * 64 + i; for example, page 2, index 5
     * gives 133. Colored dots store or replace their RGB entry and uncolored ones remove theirs,
     * so repeated calls keep the frame's data in step with the grid.
     */
    public SparseArray<AnimationFrameData> getFrameDataList(int page) {
        for (int i = 0; i < vGridFrameDot.getChildCount(); i++) {
            DotView vDot = (DotView) vGridFrameDot.getChildAt(i);
            if (vDot.isColored()) {
                mAnimationFrame.getParsedDataList().put(page * 64 + i, new AnimationFrameData(page * 64 + i, vDot.getRed(), vDot.getGreen(), vDot.getBlue()));
            } else {
                mAnimationFrame.getParsedDataList().remove(page * 64 + i);
            }
        }
        // Returns the frame's parsed list after the edits; keys outside this page's range are left
        // as they were.
        return mAnimationFrame.getParsedDataList();
    }
}
