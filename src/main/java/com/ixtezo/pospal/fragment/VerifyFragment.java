/*
 * Lets an operator redeem a verification code, either typed on an on-screen keypad or scanned
 * through CaptureActivity, and sends it with the user's IMEI as device code through AppAction. On
 * success it opens OrderConfirmActivity with the returned VerifyOrder; on failure it shows the
 * message as a toast. initView runs from onActivityCreated once the view exists: it picks the scan
 * or keypad layout from the user's verify way, sizes the keypad to the screen, wires the click
 * listeners and ends in initData. onClick handles the submit, note and scan views itself and
 * passes every other registered view to calculate, which edits the entry by the view's tag.
 * onActivityResult feeds scanned content into the same sendVerifyRequest path and puts returned
 * note text back into note_text.
 */
package com.ixtezo.pospal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.CaptureActivity;
import com.ixtezo.pospal.activity.NotesPageActivity;
import com.ixtezo.pospal.activity.OrderConfirmActivity;
import com.ixtezo.pospal.activity.VerifyActivity;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.VerifyOrder;
import com.ixtezo.pospal.view.FontButton;

import java.util.ArrayList;
import java.util.List;

public class VerifyFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Key under which newInstance stores the section number; onAttach and onHiddenChanged read it
     * back to tell VerifyActivity which section is shown.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request codes that onActivityResult uses to tell results apart: REQUEST_NOTE comes from
     * NotesPageActivity, REQUEST_VERIFY_SCAN from CaptureActivity.
     */
    private static final int REQUEST_NOTE = 1000;
    private static final int REQUEST_VERIFY_SCAN=6001;

    /**
     * Extra key under which the scan screen returns the decoded text.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    private Dialog PayTypeDialog;
    private View view;

    private LinearLayout code_pay_text;
    private RelativeLayout code_verify_layout;
    private LinearLayout scan_verify_layout;
    private GridLayout code_pay_grid;


    private Button start_verify_btn;
    private Button button_1;
    private double amountLimit;
    private Button receive_btn;
    private TextView receive_mone_input;


    private TextView pay_welcome_text;
    private TextView note_text;
    private ImageView note_image;
    private TextView note_title;

    private AppAction appAction;

    private OnFragmentInteractionListener mListener;

    private FontButton receive_btn1;
    private FontButton receive_btn2;
    private FontButton receive_btn3;
    private FontButton receive_btn4;
    private FontButton receive_btn5;
    private FontButton receive_btn6;
    private FontButton receive_btn7;
    private FontButton receive_btn8;
    private FontButton receive_btn9;
    private FontButton receive_btn10;
    private FontButton receive_btn11;
    private FontButton receive_btn12;
    private FontButton receive_btn13;

    /**
     * Rebuilt from btn_str on every initData call.
     */
    private List<String> num_list = new ArrayList<String>();
    /**
     * Twelve keypad labels in grid order: digits one to nine, the decimal point, zero, then a
     * delete label.
     */
    private String[] btn_str = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0","删除"};

    /**
     * Stays 0 until the first pre-draw pass after layout, when the listener in initData sets it.
     */
    private int gridViewWidth = 0;

    /**
     * Arguments set here are kept by the framework when the fragment is recreated. onAttach reads
     * them without a null check, so instances must be built through this method.
     */
    public static VerifyFragment newInstance(int sectionNumber) {
        VerifyFragment fragment = new VerifyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public VerifyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onActivityCreated, so appAction exists before any click can reach
        // sendVerifyRequest.
        appAction=new AppActionImpl(getActivity());
        Log.d("ixtezo","VerifyFragment onCreate");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        Log.d("ixtezo","VerifyFragment onActivityCreated");
    }

    /**
     * Needs the inflated view from onCreateView, because every lookup goes through getView;
     * calling it earlier would dereference a null view.
     */
    public void initView()
    {
        view=getView();
        SysHelp.getDisplayDip(getActivity());
        code_verify_layout=(RelativeLayout)view.findViewById(R.id.code_verify_layout);
        scan_verify_layout=(LinearLayout)view.findViewById(R.id.scan_verify_layout);
        // Only SCAN_VERIFY shows the scan layout; any other value, including null, shows the code
        // keypad, since the constant-first equals never throws.
        if(CommonConstant.SCAN_VERIFY.equals(getUser().getVerifyWay())){
            scan_verify_layout.setVisibility(View.VISIBLE);
            code_verify_layout.setVisibility(View.GONE);
        }else{
            scan_verify_layout.setVisibility(View.GONE);
            code_verify_layout.setVisibility(View.VISIBLE);
        }

        //处理UI布局大小
        code_pay_text=(LinearLayout)view.findViewById(R.id.code_pay_money_text);
        Log.d("ixtezo", "height:" + code_pay_text.getLayoutParams().height);
        Log.d("ixtezo", "width:" + code_pay_text.getLayoutParams().width);

        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = SysHelp.getDisplaySize(display);
        Log.d("ixtezo", "x:" + point.x + "  y:" + point.y);


        ViewGroup.LayoutParams p = code_pay_text.getLayoutParams();
        // The keypad is made a square as wide as the screen, and the text area gets half of the
        // height that is left. On a 1080 by 1920 screen that gives (1920 - 1080) / 2 = 420 px.
        p.height = (point.y - point.x) / 2;
        code_pay_text.setLayoutParams(p);

        code_pay_grid = (GridLayout) view.findViewById(R.id.code_pay_grid);
        p = code_pay_grid.getLayoutParams();
        // Height and width both take the screen width, so the grid stays square whatever the
        // orientation.
        p.height = point.x;
        p.width = point.x;
        code_pay_grid.setLayoutParams(p);


        //初始化布局
        receive_mone_input = (TextView) view.findViewById(R.id.receive_mone_input);
        receive_mone_input.setHint(Html.fromHtml("<font size=\"10\">请输入核销码</font>"));

        pay_welcome_text=(TextView)view.findViewById(R.id.pay_welcome_text);
        note_text = (TextView)view.findViewById(R.id.note_text);
        note_title = (TextView)view.findViewById(R.id.note_title);
        note_image = (ImageView)view.findViewById(R.id.note_image);
        receive_btn = (Button)view.findViewById(R.id.receive_btn);
        start_verify_btn=(Button)view.findViewById(R.id.start_verify_btn);


        receive_btn1 = (FontButton) view.findViewById(R.id.receive_btn1);
        receive_btn2 = (FontButton) view.findViewById(R.id.receive_btn2);
        receive_btn3 = (FontButton) view.findViewById(R.id.receive_btn3);

        receive_btn4 = (FontButton) view.findViewById(R.id.receive_btn4);
        receive_btn5 = (FontButton) view.findViewById(R.id.receive_btn5);
        receive_btn6 = (FontButton) view.findViewById(R.id.receive_btn6);

        receive_btn7 = (FontButton) view.findViewById(R.id.receive_btn7);
        receive_btn8 = (FontButton) view.findViewById(R.id.receive_btn8);
        receive_btn9 = (FontButton) view.findViewById(R.id.receive_btn9);

        receive_btn10 = (FontButton) view.findViewById(R.id.receive_btn10);
        receive_btn11 = (FontButton) view.findViewById(R.id.receive_btn11);
        receive_btn12 = (FontButton) view.findViewById(R.id.receive_btn12);

        receive_btn13 = (FontButton) view.findViewById(R.id.receive_btn13);

        // All thirteen keypad buttons share this fragment as listener; onClick passes them to
        // calculate, which acts on each button's tag.
        receive_btn1.setOnClickListener(this);
        receive_btn2.setOnClickListener(this);
        receive_btn3.setOnClickListener(this);
        receive_btn4.setOnClickListener(this);
        receive_btn5.setOnClickListener(this);
        receive_btn6.setOnClickListener(this);
        receive_btn7.setOnClickListener(this);
        receive_btn8.setOnClickListener(this);
        receive_btn9.setOnClickListener(this);
        receive_btn10.setOnClickListener(this);
        receive_btn11.setOnClickListener(this);
        receive_btn12.setOnClickListener(this);
        receive_btn13.setOnClickListener(this);
        receive_btn.setOnClickListener(this);

        note_image.setOnClickListener(this);
        note_title.setOnClickListener(this);
        start_verify_btn.setOnClickListener(this);

        initData();

    }

    private void initData() {

        // Greets the operator by the name stored on the current user.
        pay_welcome_text.setText(getUser().getOpName()+"，您好");


        // Clearing first keeps the list at twelve entries if initData runs again, instead of
        // appending a second copy.
        if (num_list.size() > 0) {
            num_list.clear();
        }

        for (int i = 0; i < btn_str.length; i++) {
            num_list.add(btn_str[i]);
        }

        // 布局测量完成后读取网格宽度
        ViewTreeObserver viewTree = code_pay_grid.getViewTreeObserver();
        // Grid size is known only after measurement, so it is read just before the first draw.
        viewTree.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                gridViewWidth = code_pay_grid.getMeasuredWidth();
                SysHelp.px2dip(getActivity(), gridViewWidth / 3 / 4);
                // Removing the listener after one run reads the width only once; returning true
                // lets that draw go ahead.
                code_pay_grid.getViewTreeObserver()
                        .removeOnPreDrawListener(this);
                return true;
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d("ixtezo","VerifyFragment onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_verify, container, false);
    }

    /**
     * Forwards the Uri to the host only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((VerifyActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));

        Log.d("ixtezo","VerifyFragment onAttach");
    }

    /**
     * Runs on both hide and show. Only when shown does it report the section again, but the layout
     * choice is redone each time, so a change to the verify way made meanwhile is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((VerifyActivity) getActivity()).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
        if(CommonConstant.SCAN_VERIFY.equals(getUser().getVerifyWay())){
            scan_verify_layout.setVisibility(View.VISIBLE);
            code_verify_layout.setVisibility(View.GONE);
        }else{
            scan_verify_layout.setVisibility(View.GONE);
            code_verify_layout.setVisibility(View.VISIBLE);
        }
        Log.d("ixtezo","VerifyFragment onHiddenChanged");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("ixtezo","VerifyFragment onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener reference on detach lets onButtonPressed skip the call instead of
        // reaching a gone host.
        mListener = null;
        Log.d("ixtezo","VerifyFragment onDetach");
    }


    /**
     * Reads the tag of the pressed key: "rollback" removes one character, "clear" and "." have
     * their own branches, and any other tag is appended as text. The screen text is trimmed before
     * editing.
     */
    private void calculate(View v) {
        // 之前的
        String preStr = receive_mone_input.getText().toString().trim();
        String str="";
        // 此次的tag
        String commond = v.getTag().toString();

        if ("rollback".equals(commond)) {
            // Removing the last character of a one-character or empty entry leaves an empty field
            // (a "0" would stay in front of the next code), e.g. "12" becomes "1" and "5" becomes "".
            if (preStr.length() != 1 && !TextUtils.isEmpty(preStr)) {
                str = preStr.substring(0, preStr.length() - 1);
            } else {
                preStr = "";
                str = preStr;
            }
            receive_mone_input.setText(str);

        } else if ("clear".equals(commond)) {
            receive_mone_input.setText("0");
        } else if (".".equals(commond)) {
            str=preStr + commond;
            receive_mone_input.setText(str);
        } else {
            // Caps the entry at 16 characters by overwriting the last one: a 16-character entry
            // ending in 5 with 7 pressed ends in 7 and stays 16 long.
            if(preStr.length()==16)
                preStr=preStr.substring(0, preStr.length() - 1);
            str = preStr + commond;
        }

        receive_mone_input.setText(str);
        // Any keypad press enables the submit button.
        receive_btn.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.receive_btn){
            // Sends the displayed text untrimmed, with the user's IMEI as device code.
            sendVerifyRequest(receive_mone_input.getText().toString(),getUser().getImei());
        }
        else if(v.getId()==R.id.note_image||v.getId()==R.id.note_title){
            Intent intent = new Intent(getActivity(), NotesPageActivity.class);
            String note = note_text.getText().toString();
            // Passes the current note so the notes screen can edit it; the edited text comes back
            // through onActivityResult under REQUEST_NOTE.
            intent.putExtra("noteContext", note);
            startActivityForResult(intent, REQUEST_NOTE);
        }
        else if(v.getId()==R.id.start_verify_btn){
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            // The decoded code comes back through onActivityResult under REQUEST_VERIFY_SCAN.
            startActivityForResult(intent, REQUEST_VERIFY_SCAN);
        }
        else
            calculate(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VERIFY_SCAN) {
            // Only an OK result that carries an Intent is sent; a cancelled scan does nothing.
            if (resultCode == getActivity().RESULT_OK) {
                if (null != data) {
                    String codedContent = data.getStringExtra(DECODED_CONTENT_KEY);
                    Log.d("ixtezo",codedContent);
                    String noteText = note_text.getText().toString();
                    sendVerifyRequest(codedContent,getUser().getImei());
                }
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == getActivity().RESULT_OK) {
                // Replaces the shown note with the text returned by the notes screen.
                String note = data.getStringExtra("noteContext");
                note_text.setText(note);
            }
        }
    }
    /**
     * Both parameters are final so the callback can put them into the confirm screen's Intent. The
     * callback can run after the fragment has left its activity, which is why each branch checks
     * getActivity first.
     */
    private void sendVerifyRequest(final String verifyCode,final String deviceCode){
        appAction.sendVerfiyRequest(getUser(), verifyCode, deviceCode ,"1",
                new ActionCallbackListener<VerifyOrder>() {
                    @Override
                    public void onSuccess(VerifyOrder data) {
                        // Once the screen is left there is no activity to start the confirm screen.
                        if (getActivity() == null) {
                            return;
                        }
                        Intent intent=new Intent();
                        intent.putExtra("verifyCode",verifyCode);
                        intent.putExtra("deviceCode",deviceCode);
                        // VerifyOrder can go into an Intent extra, so it implements Serializable
                        // or Parcelable.
                        intent.putExtra("verifyOrder",data);
                        intent.setClass(getActivity(),OrderConfirmActivity.class);
                        getActivity().startActivity(intent);
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // The server's message is shown as a long toast only while an activity is
                        // attached to supply the context.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
        );
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("ixtezo","verify fragment onresume");
    }

    /**
     * Gets the Uri passed to onButtonPressed when mListener is set.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
