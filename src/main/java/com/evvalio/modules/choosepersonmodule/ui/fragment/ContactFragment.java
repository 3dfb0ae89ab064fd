/*
 * Shows one of two fixed messages in a text view, chosen by the int "flag" argument: 0 gives
 * contact_message and any other value gives contact_person. onCreateView keeps the inflated view
 * in mView so that onActivityCreated can find the text view later. onDelete is left empty.
 */
package com.evvalio.modules.choosepersonmodule.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvalio.libs.choosepersonlib.R;
import com.evvalio.modules.choosepersonmodule.model.NavBarBean;
import com.evvalio.modules.choosepersonmodule.ui.listener.NavBarOnDeleteListener;

public class ContactFragment extends Fragment implements NavBarOnDeleteListener {

    private View mView;
    private int flag = 0;

    public ContactFragment() {
        super();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_text, container, false);
        return mView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must hold an Integer under "flag". If the bundle is null, the key is
        // missing, or the value is not an Integer, this unboxing cast throws.
        flag = (int) getArguments().get("flag");

        TextView textView = (TextView) mView.findViewById(R.id.fra_text);
        if (flag == 0) {
            textView.setText(getActivity().getApplicationContext().getString(R.string.contact_message));
        } else {
            textView.setText(getActivity().getApplicationContext().getString(R.string.contact_person));
        }

    }

    @Override
    public void onDelete(NavBarBean bean) {

    }
}
