/*
 * Shows a cash-out dialog in which the user picks a dialing code, types a phone number, then picks
 * an operator and one of that operator's amounts. The dialing codes come from the fragment
 * arguments and fill the first spinner in onCreateView. Operators arrive later through
 * refreshView, or are reused in onCreateView if some are already held. Selection events link the
 * spinners: a new country hides the operator section and drops the operator list, and a new
 * operator reloads the amount spinner with that operator's nominals. Callers read the choices back
 * through the getters, which work only while the widgets exist.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SNominal;
import id.co.raltatec.android.sdk.core.model.SOperator;

import java.util.ArrayList;
import java.util.List;

public class CashOutDialogFragment extends BaseDialogFragment
        implements AdapterView.OnItemSelectedListener {
    /**
     * Used both as the log tag and as the fragment tag passed to show, so a FragmentManager can
     * find this dialog under it.
     */
    public final static String KTag = "CashOutDialogFragment";
    private final static String mCountryCodeListKey = "id.co.raltatec.android.sdk.ui.dialogfragment.country_code_list";

    /**
     * Widget ids are resolved by name through ViewUtil; findViewById in onCreateView only finds
     * widgets whose ids in the inflated layout match these.
     */
    private final int mImgPlatformId = ViewUtil.getId("imgPlatform");
    private final int mBtnSubmitId = ViewUtil.getId("btnCashOutSubmit");
    private final int mSpinnerCountryCodeId = ViewUtil.getId("spinnerCountryCode");
    private final int mEdtPhoneNumberId = ViewUtil.getId("edtEnterPhoneNumber");
    private final int mSpinnerOperatorChoiceId = ViewUtil.getId("spinnerOperatorChoice");
    private final int mSpinnerAmountChoiceId = ViewUtil.getId("spinnerAmountChoice");
    private final int mLlOperatorsId = ViewUtil.getId("llOperators");

    private ImageView mImgPlatform;
    private LinearLayout mLlOperators;
    private Button btnSubmit;
    private Spinner mSpinnerCountryCode;
    private EditText mEdtPhoneNumber;
    private Spinner mSpinnerOperatorChoice;
    private Spinner mSpinnerAmountChoice;

    private List<String> mCountryCodeList;
    /**
     * Null means no operators are loaded for the current country; the selection handler and
     * getOperator check it before indexing or reading.
     */
    private List<SOperator> mOperatorList;

    /**
     * Puts the layout resource id and the dialing codes into the arguments, so they survive
     * fragment recreation and are read back in onCreate; the context is used only to resolve the
     * layout id.
     */
    public static CashOutDialogFragment newInstance(Context context, ArrayList<String> aCountryCodeList) {
        CashOutDialogFragment f = new CashOutDialogFragment();
        int layoutResourceId = ViewUtil.getLayoutId(context, "popup_cashout_operator");
        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", layoutResourceId);
        args.putStringArrayList(mCountryCodeListKey, aCountryCodeList);
        f.setArguments(args);
        return f;
    }

    /**
     * Writes straight to the spinners, so it needs the view from onCreateView to exist. A non-null
     * list must hold at least one operator, because the first entry's nominals are read. A null
     * list hides the operator section but keeps any list already held.
     */
    public void refreshView(List<SOperator> aOperatorList) {
        NLog.d(KTag, "refreshView() Called");
        if(aOperatorList != null) {
            mOperatorList = aOperatorList;
            ArrayAdapter<SOperator> adapter = new ArrayAdapter<SOperator>(getActivity(), android.R.layout.simple_spinner_item, mOperatorList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerOperatorChoice.setAdapter(adapter);
            // The first operator is preselected, so the amount spinner below is filled from the
            // same entry.
            mSpinnerOperatorChoice.setSelection(0);

            // If the first operator has no nominals, the amount spinner keeps the adapter it had
            // before until the operator selection event clears it.
            List<SNominal> nominalList = mOperatorList.get(0).getNominals();
            if(nominalList != null && nominalList.size() > 0) {
                ArrayAdapter<SNominal> nominalAdapter = new ArrayAdapter<SNominal>(getActivity(), android.R.layout.simple_spinner_item, nominalList);
                nominalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerAmountChoice.setAdapter(nominalAdapter);
                mSpinnerAmountChoice.setSelection(0);
            }

            // Shown explicitly because a country change or an earlier null list may have hidden
            // the section.
            mLlOperators.setVisibility(View.VISIBLE);
        } else {
            mLlOperators.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mCountryCodeList stays null and the country spinner gets no adapter.
        Bundle args = getArguments();
        if (args != null) {
            mCountryCodeList = args.getStringArrayList(mCountryCodeListKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        btnSubmit = (Button) mView.findViewById(mBtnSubmitId);
        mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
        mSpinnerCountryCode = (Spinner) mView.findViewById(mSpinnerCountryCodeId);
        // The country and operator spinners both report to this fragment; onItemSelected tells
        // them apart by comparing parent.
        mSpinnerCountryCode.setOnItemSelectedListener(this);
        mSpinnerOperatorChoice = (Spinner) mView.findViewById(mSpinnerOperatorChoiceId);
        mSpinnerOperatorChoice.setOnItemSelectedListener(this);
        mSpinnerAmountChoice = (Spinner) mView.findViewById(mSpinnerAmountChoiceId);
        mEdtPhoneNumber = (EditText) mView.findViewById(mEdtPhoneNumberId);
        mLlOperators = (LinearLayout) mView.findViewById(mLlOperatorsId);

        setGameLogo(mImgPlatform);

        // Submit clicks go to the inherited mClickHandler; callers can also reach the button
        // through getSubmitButton.
        btnSubmit.setOnClickListener(mClickHandler);

        if(mCountryCodeList != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mCountryCodeList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerCountryCode.setAdapter(adapter);
            mSpinnerOperatorChoice.setSelection(0);
        }

        // Restores operators kept from an earlier refreshView when the view is rebuilt; if none
        // are held, the operator section starts hidden.
        if(mOperatorList != null) {
            ArrayAdapter<SOperator> adapter = new ArrayAdapter<SOperator>(getActivity(), android.R.layout.simple_spinner_item, mOperatorList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerOperatorChoice.setAdapter(adapter);
            mSpinnerOperatorChoice.setSelection(0);

            List<SNominal> nominalList = mOperatorList.get(0).getNominals();
            if(nominalList != null && nominalList.size() > 0) {
                ArrayAdapter<SNominal> nominalAdapter = new ArrayAdapter<SNominal>(getActivity(), android.R.layout.simple_spinner_item, nominalList);
                nominalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerAmountChoice.setAdapter(nominalAdapter);
                mSpinnerAmountChoice.setSelection(0);
            }
        } else {
            mLlOperators.setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        NLog.d(KTag, "onItemSelected, position: "+position+", id: "+id);
        // Any dialing-code selection makes the held operators invalid, so the section is hidden
        // and the list dropped until refreshView supplies a new one.
        if(parent == mSpinnerCountryCode) {
            NLog.d(KTag, "mSpinnerCountryCode");
            mLlOperators.setVisibility(View.GONE);
            mOperatorList = null;
        } else if(parent == mSpinnerOperatorChoice) {
            NLog.d(KTag, "mSpinnerOperatorChoice");
            // Skips INVALID_POSITION (-1), and an event arriving after a country change dropped
            // the list, before indexing the operator list.
            if(position < 0 || mOperatorList == null) return;

            // Each operator carries its own nominals, so the amount choices are swapped to match
            // and reset to the first entry. An operator without nominals leaves no amount to choose.
            List<SNominal> nominalList = mOperatorList.get(position).getNominals();
            if(nominalList != null && nominalList.size() > 0) {
                ArrayAdapter<SNominal> nominalAdapter = new ArrayAdapter<SNominal>(getActivity(), android.R.layout.simple_spinner_item, nominalList);
                nominalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerAmountChoice.setAdapter(nominalAdapter);
                mSpinnerAmountChoice.setSelection(0);
            } else {
                // A null adapter clears the amount spinner, so getNominal then returns null
                // instead of an amount from another operator.
                mSpinnerAmountChoice.setAdapter(null);
            }
        } else if(parent == mSpinnerAmountChoice) {
            NLog.d(KTag, "mSpinnerAmountChoice");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        NLog.d(KTag, "onNothingSelected");
        if(parent == mSpinnerCountryCode) {
            NLog.d(KTag, "mSpinnerCountryCode");
        } else if(parent == mSpinnerOperatorChoice) {
            NLog.d(KTag, "mSpinnerOperatorChoice");
        } else if(parent == mSpinnerAmountChoice) {
            NLog.d(KTag, "mSpinnerAmountChoice");
        }
    }

    /**
     * Cancelling through back or an outside touch is reported to mListener.onDismiss after the
     * superclass has handled it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        NLog.d(KTag, "onCancel");
        super.onCancel(dialog);
        mListener.onDismiss();
    }

    /**
     * Drops the widget references so the fragment holds no views once destroyed; any getter that
     * reads a widget would throw NullPointerException after this.
     */
    @Override
    public void onDestroy() {
        NLog.d(KTag, "onDestroy");
        this.mLlOperators = null;
        this.btnSubmit = null;
        this.mImgPlatform = null;
        this.mSpinnerCountryCode = null;
        this.mSpinnerOperatorChoice = null;
        this.mSpinnerAmountChoice = null;
        this.mEdtPhoneNumber = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        NLog.d(KTag, "onDestroyView");
        // When the instance is retained, clearing the dismiss message stops the dialog from being
        // dismissed as its view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void showDialog(FragmentManager aFrgMgr) {
        NLog.d(KTag, "showDialog() Called");
        show(aFrgMgr, KTag);
    }

    /**
     * Returns the raw text as typed, with no trimming or checks.
     */
    public String getPhoneNumber() {
        return mEdtPhoneNumber.getText().toString();
    }

    /**
     * Expects the country spinner to have an adapter and a selected item, since the result of
     * getSelectedItem is used without a null check.
     */
    public String getDialingCode() {
        return mSpinnerCountryCode.getSelectedItem().toString();
    }

    /**
     * Returns null once a country change has dropped the list, even while the spinner still shows
     * the old operators.
     */
    public SOperator getOperator() {
        if(mOperatorList == null) return null;
        return (SOperator)mSpinnerOperatorChoice.getSelectedItem();
    }

    /**
     * Also null when the amount spinner's adapter was cleared, because Spinner reports no selected
     * item without an adapter.
     */
    public SNominal getNominal() {
        SOperator op = getOperator();
        if(op == null) return null;
        return (SNominal)mSpinnerAmountChoice.getSelectedItem();
    }

    public Button getSubmitButton() {
        return this.btnSubmit;
    }
}
