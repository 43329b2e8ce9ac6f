package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;

/**
 * A simple {@link Fragment} subclass.
 * "账号与安全": rows for the password, the bound phone and the privacy setting. A tapped row's view
 * id goes to the host through {@link OnFragmentSafeAndAccListener}, which opens its screen.
 * Use the {@link AccAndSafeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccAndSafeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentSafeAndAccListener mListener;

    public AccAndSafeFragment() {
        // Required empty public constructor
    }

    public static AccAndSafeFragment newInstance(String param1, String param2) {
        AccAndSafeFragment fragment = new AccAndSafeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acc_and_safe, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
    }

    @OnClick({R.id.password_accAnSafeFrag, R.id.phone_accAnSafeFrag, R.id.privacy_accAnSafeFrag})
    public void setupOnClick(View view) {
        if (mListener != null) {
            mListener.onFragmentSafeAndAcc(view.getId());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentSafeAndAccListener) {
            mListener = (OnFragmentSafeAndAccListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentSafeAndAccListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentSafeAndAccListener {
        void onFragmentSafeAndAcc(int viewId);
    }
}
