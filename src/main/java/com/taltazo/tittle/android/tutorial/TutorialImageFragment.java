/*
 * Fragment that shows one tutorial image whose drawable id arrives in its arguments Bundle.
 * newInstance stores the id, onCreate reads it back into mImageResId, and onViewCreated loads it
 * into the image view with Picasso.
 */
package com.taltazo.tittle.android.tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltazo.tittle.android.R;
import com.squareup.picasso.Picasso;

public class TutorialImageFragment extends Fragment {

    public static final String TAG = TutorialImageFragment.class.getSimpleName();

    private static final String TUTORIAL_IMAGE_RES_ID = "tutorial.image.res.id";

    private int mImageResId;
    private ImageView vImage;

    /**
     * The id goes into the arguments rather than a field, because arguments are restored when the
     * fragment is recreated.
     */
    public static TutorialImageFragment newInstance(int tutorialImageResId){
        TutorialImageFragment fragment = new TutorialImageFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(TUTORIAL_IMAGE_RES_ID, tutorialImageResId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here, before any view exists; onViewCreated later uses the stored value.
        mImageResId = getImageResourceId();
    }

    private int getImageResourceId(){
        Bundle bundle = getArguments();

        // Falls back to the launcher icon when there are no arguments or the key is missing.
        return bundle != null ? bundle.getInt(TUTORIAL_IMAGE_RES_ID, R.mipmap.ic_launcher) :
                R.mipmap.ic_launcher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        vImage = (ImageView) view.findViewById(R.id.tutorial_image);

        Picasso.with(getContext())
                .load(mImageResId).into(vImage);
    }
}
