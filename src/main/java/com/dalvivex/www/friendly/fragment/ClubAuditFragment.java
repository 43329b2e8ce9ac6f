/*
 * Lets a user set a club member's verification, using two checkboxes for real identity and
 * complete licence plus a recommendation letter, all prefilled from the ClubMemberData passed in.
 * The checkboxes keep isRealId and isLicense in step as "1" or "0" strings. Submission is
 * triggered from AllSecActivity through the listener registered in onViewCreated. submitData
 * checks the input and posts it to /communityAttestation; on success it copies the new values into
 * the member object and sets the refreshMember preference. Every outcome is shown in one dialog
 * built in onCreate, whose button closes only the dialog on failure and also finishes the host
 * activity on success.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.AllSecActivity;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.ClubMemberData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ClubAuditFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ClubAuditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ClubAuditFragment extends Fragment {
    /**
     * Bundle keys for the member object, the community id and the user id written by newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";


    @ViewInject(R.id.realId_clubAuditFrag)
    private CheckBox realId;
    @ViewInject(R.id.avatar_clubAuditFrag)
    private ImageView avatar;
    @ViewInject(R.id.name_clubAuditFrag)
    private TextView name;
    @ViewInject(R.id.allLicense_clubAuditFrag)
    private CheckBox allLicense;
    @ViewInject(R.id.letter_clubAuditFrag)
    private EditText inputLetter;

    /**
     * Read from the arguments; the request itself takes the community id from the member object
     * instead.
     */
    private String uId, communityId;
    /**
     * Letter text captured at submit time, so the success handler stores exactly the text that was
     * sent.
     */
    private String letter;
    /**
     * Posted as the license_complete and real_identity values; both start at "0" and are then
     * changed only by the checkbox listeners.
     */
    private String isLicense = new String("0");
    private String isRealId = new String("0");
    private ClubMemberData mParam1;
    private TextView sure;
    /**
     * Message view inside the result dialog; the response handler writes the outcome text here
     * before showing the dialog.
     */
    private TextView textView;
    private Dialog dialog;
    private ProgressBar progressBar;
    /**
     * Set by each response to tell the dialog button whether to finish the activity; true only
     * after a successful submit.
     */
    private boolean isDismiss = false;
    private HttpUtilsDownload httpUtilsDownload;

    private OnFragmentInteractionListener mListener;

    public ClubAuditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment ClubAuditFragment.
     */
    public static ClubAuditFragment newInstance(ClubMemberData param1, String communityId, String uId) {
        ClubAuditFragment fragment = new ClubAuditFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, communityId);
        args.putString(ARG_PARAM3, uId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            communityId = getArguments().getString(ARG_PARAM2);
            uId = getArguments().getString(ARG_PARAM3);
        }

        /**dialog*/
        rejustDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_club_audit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);

        // Listeners are set before the prefill below, so its setChecked calls also update
        // isLicense and isRealId; unchecking an already unchecked box fires nothing and leaves the
        // default "0".
        allLicense.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    isLicense = "1";
                } else {
                    isLicense = "0";
                }
            }
        });
        realId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    isRealId = "1";
                } else {
                    isRealId = "0";
                }
            }
        });

        if (mParam1 != null) {
            UrlPathUtils.toSetLogoOrPicCircle(avatar, mParam1.getFace());
            if (TextUtils.isEmpty(mParam1.getName())) {
                name.setText("");
            } else {
                name.setText(mParam1.getName());
            }
            // A stored value of "1" checks the box; any other value leaves it unchecked.
            if (mParam1.getLicense_complete().equals("1")) {
                allLicense.setChecked(true);
            } else {
                allLicense.setChecked(false);
            }
            if (mParam1.getReal_identity().equals("1")) {
                realId.setChecked(true);
            } else {
                realId.setChecked(false);
            }
            inputLetter.setText(mParam1.getLetter());
            // Moves the cursor to the end of the prefilled letter; skipped when the letter is
            // empty.
            if (!TextUtils.isEmpty(mParam1.getLetter())) {
                inputLetter.setSelection(mParam1.getLetter().length());
            }
        }

        // Registers with AllSecActivity so that its click triggers the upload; the fragment has no
        // submit control of its own.
        AllSecActivity.setOnListener(new MyItemClickListener() {
            @Override
            public void myItemClick(View view, int i) {
                //上传数据
                submitData();
            }
        });
    }

    private void submitData() {
        // A new downloader is made on each submit, each with its own callback that shares the
        // fragment's dialog and flags.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String param) {
                try {
                    MyLog.i("auditInfo", "result:" + param);
                    JSONObject jsonObject = JSON.parseObject(param);
                    // A null parse result is reported with the same failure text as an exception.
                    if (jsonObject == null) {
                        isDismiss = false;
                        textView.setText("认证失败");
                        if (dialog != null) {
                            dialog.show();
                        }
                    } else {
                        // A missing code fails on unboxing; the exception is caught below and a
                        // failure message is shown.
                        if (jsonObject.getInteger("code") == 0) {
                            // The member object is updated only after the server accepts, from the
                            // checkboxes' state when the response arrives and the letter captured
                            // at submit.
                            if (realId.isChecked()) {
                                mParam1.setReal_identity("1");
                            } else {
                                mParam1.setReal_identity("0");
                            }
                            if (allLicense.isChecked()) {
                                mParam1.setLicense_complete("1");
                            } else {
                                mParam1.setLicense_complete("0");
                            }
                            mParam1.setLetter(letter);
                            // Sets refreshMember to true in shared preferences; commit writes it
                            // synchronously.
                            ApplicationUtils.spEditor.putBoolean("refreshMember", true).commit();
                            // Marks success so the dialog button also finishes the activity.
                            isDismiss = true;
                            textView.setText("推荐信发布成功");
                            if (dialog != null) {
                                dialog.show();
                            }
                        } else {
                            isDismiss = false;
                            // Shows the server's errorMessage text as it arrives.
                            textView.setText(jsonObject.getString("errorMessage"));
                            if (dialog != null) {
                                dialog.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isDismiss = false;
                    textView.setText("认证失败");
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }
        });
        letter = inputLetter.getText().toString();
        // At least one of the letter, real identity or licence must be given. For example, an
        // empty letter with only the licence box checked still submits, but all three empty
        // focuses the letter field and shows a toast instead.
        if (TextUtils.isEmpty(letter) && isRealId.equals("0") && isLicense.equals("0")) {
            inputLetter.requestFocus();
            UrlPathUtils.setupToast(getContext(), "请确定推荐内容");
        } else {
            // Member id and community id come from mParam1; both flags go as "0" or "1" strings.
            RequestParams requestParams = UrlPathUtils.backUrlWithApi("/communityAttestation");
            requestParams.addBodyParameter("communityId", mParam1.getCommunityId());
            requestParams.addBodyParameter("id", mParam1.getId());
            requestParams.addBodyParameter("real_identity", isRealId);
            requestParams.addBodyParameter("license_complete", isLicense);
            requestParams.addBodyParameter("letter", letter);
            httpUtilsDownload.downloadDataByNew(requestParams);
        }
    }

    /**
     * Builds the result dialog once per fragment creation; the response handler reuses it for
     * every result.
     */
    private void rejustDialog() {
        AlertDialog.Builder builderRealId = new AlertDialog.Builder(getContext());
        View viewDialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert_audit, null);
        textView = (TextView) viewDialog.findViewById(R.id.text_alertDialog);
        sure = (TextView) viewDialog.findViewById(R.id.sure_auditDialog);
        progressBar = (ProgressBar) viewDialog.findViewById(R.id.progressBar2);
        builderRealId.setView(viewDialog);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Failure only closes the dialog so the user can edit and resubmit; success also
                // finishes the host activity.
                if (!isDismiss) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    getActivity().finish();
                }
            }
        });
        dialog = builderRealId.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Forwards a Uri to the host while attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other host throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
