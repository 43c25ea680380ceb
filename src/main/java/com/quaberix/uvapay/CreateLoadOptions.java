/*
 * Bottom sheet offering two ways to load money. Tapping the online row opens OnlineMoney and
 * tapping the offline row opens createload; each tap closes the sheet first, then starts the
 * chosen activity from the hosting activity.
 */
package com.quaberix.uvapay;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CreateLoadOptions extends BottomSheetDialogFragment {

    /**
     * Factory that takes no arguments; the sheet reads no Bundle, so callers pass nothing in.
     */
    static CreateLoadOptions newInstance() {
        return new CreateLoadOptions();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.create_load_options, container, false);

        LinearLayout onlineLayout = (LinearLayout) view.findViewById(R.id.online_payment);
        LinearLayout offlineLayout = (LinearLayout) view.findViewById(R.id.offline_payment);

        onlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before starting the activity so the sheet is not left over the host
                // when the user comes back; getActivity() supplies the Intent context.
                dismiss();
                Intent i = new Intent(getActivity(), OnlineMoney.class);
                startActivity(i);
            }
        });

        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent i = new Intent(getActivity(), createload.class);
                startActivity(i);
            }
        });

        return view;
    }
}
