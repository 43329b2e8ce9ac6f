/*
 * Hosts one MainFragment for setting or changing either a club logo or the user's photo.
 * initContentView finds the header views and makes the back arrow finish the screen. initViews
 * then calls initMainFragment, which reads three boolean extras to pick the header title and the
 * existing photo URL, and passes all of them to MainFragment.newInstance. The title view is found
 * in initContentView and written in initMainFragment, so the first must run before the second.
 */
package com.dalvivex.www.friendly.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.basic.BaseActivity;
import com.dalvivex.www.friendly.fragment.MainFragment;
import com.dalvivex.www.friendly.fragment.basic.BaseFragment;
import com.dalvivex.www.friendly.fragment.basic.PictureSelectFragment;

public class CropPhotoActivity extends BaseActivity implements PictureSelectFragment.OnPictureSelectedListener {
    private TextView title;
    private ImageView back;
    private boolean isCreateClub;
    private boolean isModifyClub;
    private String photoUrl;
    private boolean isRegister;
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_crop_photo);
        back= (ImageView) findViewById(R.id.back_cropPhotoAct);
        title= ((TextView) findViewById(R.id.title_cropPhotoAct));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        initMainFragment();
    }

    @Override
    protected void initEvents() {

    }
    /**
     * The flags are tested in the order create, modify, register, and the first true one wins.
     * With isCreateClub and isRegister both true, the logo title and an empty URL are used. When
     * all three are false, the user-photo branch runs.
     */
    public void initMainFragment() {
        isCreateClub=getIntent().getBooleanExtra("isCreateClub",false);
        isModifyClub=getIntent().getBooleanExtra("isModifyClub",false);
        isRegister=getIntent().getBooleanExtra("isRegister",false);
        if (isCreateClub) {
            photoUrl= new String();
            title.setText("设置社团LOGO");
        } else if(isModifyClub){
            photoUrl=getIntent().getStringExtra("club_logo_url");
            title.setText("修改社团LOGO");
        }else if (isRegister){
            title.setText("设置头像");
        }else{
            title.setText("修改头像");
            photoUrl=getIntent().getStringExtra("user_photo_url");
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        BaseFragment fragment = MainFragment.newInstance(photoUrl,isRegister,isCreateClub,isModifyClub);
        // Replacing removes whatever fragment the container held, and the new one is tagged with
        // its getFragmentName value.
        transaction.replace(R.id.main_act_container, fragment, fragment.getFragmentName());
        transaction.commit();
    }
    @Override
    public void onPictureSelected(Uri fullPhotoUri, Bitmap previewBitmap) {
    }
}
