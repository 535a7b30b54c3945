package com.evtaro.desktoppet.business.breed;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtaro.desktoppet.base.BaseFragment;
import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.common_ui.SVGDispView;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.main.SvgCache;
import com.evtaro.desktoppet.util.ServiceBridge;
import com.evtaro.desktoppet.util.Utils;
import com.anquao.wedoyr.R;

import java.util.Calendar;

/**
 * Naming screen shown while the breed steps run one after another; adopting saves the nickname and
 * opens SceneActivity.
 */
public class BreedView extends BaseFragment implements BreedCallback {
    private static String TAG = "BreedView";
    EditText nameEdit;
    Button adoptButton;
    TextView warnText;
    private AdoptClickListener clickListener;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.breed_lay, container, false);
        getActivity();
        Utils.getBayStore();
        adoptButton = (Button) rootView.findViewById(R.id.adopt);
        warnText = (TextView) rootView.findViewById(R.id.txt_breed_name_warn);
        nameEdit = (EditText) rootView.findViewById(R.id.name_edit);
        nameEdit.addTextChangedListener(new NameWatcher(this));
        if (adoptButton != null) {
            clickListener = new AdoptClickListener(this);
            adoptButton.setOnClickListener(clickListener);
        }
        BreedManager instance = BreedManager.getInstance();
        // Starts the step chain at task 1; the handle is kept so onDestroyView can cancel the
        // running request.
        BreedManager.BreedStepListener breedStepListener = instance.new BreedStepListener(this);
        instance.listener = ServiceBridge.getInstance().request(1, breedStepListener);
        return rootView;
    }

    @Override
    public final void onProgress(String step) {
        // Shows the label of the step that just started.
        TextView textView = (TextView) rootView.findViewById(R.id.breed_progress);
        if (textView != null) {
            textView.setText(step);
        }
    }

    @Override
    public final void onBorn() {
        SVGDispView sVGDispView = (SVGDispView) rootView.findViewById(R.id.newborn_ico);
        if (sVGDispView != null) {
            sVGDispView.svg = SvgCache.getSvg(getActivity(), R.raw.normal_01, null);
            sVGDispView.invalidate();
        }
        // Swaps the init layout for the newborn layout only when the newborn view exists in this
        // layout.
        View findViewById = rootView.findViewById(R.id.newborn);
        if (findViewById != null) {
            findViewById.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.breed_init).setVisibility(View.GONE);
        }
        Calendar instance = Calendar.getInstance();
        getActivity();
        Utils.getBayStore();
        instance.get(1);
        instance.get(2);
        instance.get(5);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BreedManager instance = BreedManager.getInstance();
        if (instance.listener != null) {
            instance.listener.cancel();
        }
    }

    protected final class AdoptClickListener implements View.OnClickListener {
        private BreedView owner;

        public AdoptClickListener(BreedView breedView) {
            owner = breedView;
        }

        @Override
        public final void onClick(View view) {
            boolean clear;
            BreedView breedView = owner;
            if (breedView != null) {
                String newNickname = breedView.nameEdit.getText().toString();
                // An empty name shows a toast and keeps the user on this screen.
                if (newNickname == null || newNickname.equals("")) {
                    Toast.makeText(breedView.getActivity(), "先给萌小白起个名字吧", Toast.LENGTH_LONG).show();
                    clear = false;
                } else {
                    AccountManager instance = AccountManager.getInstance();
                    String asString = instance.values.getAsString("nickname");
                    StringBuilder sb = new StringBuilder("changeNickname: newNickname=");
                    sb.append(newNickname);
                    sb.append("; nickname=");
                    sb.append(asString);
                    // The nickname is uploaded only when AccountManager has a context; setNickname
                    // runs in either case.
                    if (instance.context != null) {
                        ContentValues contentValues = instance.values;
                        contentValues.put("nickname", newNickname != null ? newNickname : "萌小白");
                        instance.upload();
                    }
                    AccountManager.getInstance().setNickname(newNickname);
                    clear = true;
                }
                // Leaves this screen only after a name has been accepted.
                if (clear) {
                    breedView.startActivity(new Intent(breedView.getActivity(), SceneActivity.class));
                    breedView.getActivity().finish();
                }
            }
        }
    }
}
