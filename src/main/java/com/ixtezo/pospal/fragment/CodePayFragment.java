/*
 * Lets an operator key in a payment amount on an on-screen keypad and then collect it in one of
 * two ways, chosen by the user's pay way. With SCAN_PAY, the Receive button opens CaptureActivity,
 * and the scanned content comes back through onActivityResult. It then goes with the amount and
 * note to sendPaidRequest, whose success opens PayResultActivity. With any other pay way a dialog
 * of payment channels is shown, and picking one sends a prepaid request whose success opens
 * ShowCodeActivity with the returned codes. The amount text view is the shared state: calculate
 * edits it, keeps it within amountLimit and enables the Receive button, and both request paths
 * read it back along with the note filled in from NotesPageActivity.
 */
package com.ixtezo.pospal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.CaptureActivity;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.NotesPageActivity;
import com.ixtezo.pospal.activity.PayResultActivity;
import com.ixtezo.pospal.activity.ShowCodeActivity;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.util.CommonUtil;
import com.ixtezo.pospal.view.FontButton;
import com.ixtezo.pospal.view.MGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreate builds appAction, onCreateView inflates the layout, and
 * only then does onActivityCreated run initView, which needs getView() to be non-null and calls
 * initData after every view has been found.
 */
public class CodePayFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code for NotesPageActivity; onActivityResult tells it apart from REQUEST_CODE_SCAN
     * (4001).
     */
    private static final int REQUEST_NOTE = 1000;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View view;
    private LinearLayout code_pay_text;
    private GridLayout code_pay_grid;

    private TextView note_text;
    private TextView note_title;
    private ImageView note_image;

    private Button receive_btn;
    private FontButton receive_btn1,receive_btn2,receive_btn3;
    private FontButton receive_btn4,receive_btn5,receive_btn6;
    private FontButton receive_btn7,receive_btn8,receive_btn9;
    private FontButton receive_btn10,receive_btn11,receive_btn12,receive_btn13;

    private TextView receive_mone_input,pay_welcome_text,pay_way_text;


    private List<String> num_list=new ArrayList<String>();
    /**
     * Keypad labels in grid order; initData copies them into num_list.
     */
    private String[] btn_str = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "删除"};
    /**
     * Measured grid width in pixels, written once by the pre-draw listener in initData and 0 until
     * the first layout pass.
     */
    private int gridViewWidth = 0;

    private static final int REQUEST_CODE_SCAN = 4001;
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    /**
     * Built on the first showAddPayTypeDialog call and reused after that, so its channel list is
     * fixed from then on.
     */
    private Dialog PayTypeDialog;

    /**
     * Upper bound on one amount, set in initData from the user's limit; calculate rejects any
     * keypress whose result exceeds it.
     */
    private double amountLimit;

    /**
     * Created in onCreate; both request methods go through it.
     */
    private AppAction appAction;

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    public CodePayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CodePayFragment.
     */
    public static CodePayFragment newInstance(String param1, String param2) {
        // A fragment made this way has no section number, so onAttach reads 0, since Bundle.getInt
        // returns 0 for an absent key.
        CodePayFragment fragment = new CodePayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static CodePayFragment newInstance(int sectionNumber) {
        // This is the form onAttach and onHiddenChanged expect: they read the section number back
        // and report it to CodePayActivity.
        CodePayFragment fragment = new CodePayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here, though onAttach and onHiddenChanged read them without a
        // null check and so need them set.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        appAction = new AppActionImpl(getActivity());
        Log.d("ixtezo", "CodePayFragment onCreate");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initView reads getView(), which is only
        // set once onCreateView has returned.
        initView();
        Log.d("ixtezo", "CodePayFragment onActivityCreated");
    }


    public void initView() {
        view = getView();
        SysHelp.getDisplayDip(getActivity());

        code_pay_text = (LinearLayout) view.findViewById(R.id.code_pay_money_text);
        Log.d("ixtezo","height:"+code_pay_text.getLayoutParams().height);
        Log.d("ixtezo","width:"+code_pay_text.getLayoutParams().width);
        WindowManager windowManager=getActivity().getWindowManager();
        Display display=windowManager.getDefaultDisplay();
       Point point= SysHelp.getDisplaySize(display);
        Log.d("ixtezo","x:"+point.x+"  y:"+point.y);
        ViewGroup.LayoutParams p = code_pay_text.getLayoutParams();
        // The text area gets half of the space left after a screen-wide square; for a display size
        // of 1080 x 1920 this gives (1920 - 1080) / 2 = 420.
        p.height = (point.y-point.x)/2;
        code_pay_text.setLayoutParams(p);



        code_pay_grid = (GridLayout) view.findViewById(R.id.code_pay_grid);
        ViewGroup.LayoutParams p2 = code_pay_grid.getLayoutParams();
        // The grid is a square of the screen width, matching the square used above.
        p2.height = point.x;
        p2.width = point.x;
        code_pay_grid.setLayoutParams(p2);


        receive_mone_input=(TextView)view.findViewById(R.id.receive_mone_input);
        pay_welcome_text=(TextView)view.findViewById(R.id.pay_welcome_text);
        pay_way_text=(TextView)view.findViewById(R.id.pay_way_text);
        note_text=(TextView)view.findViewById(R.id.note_text);
        note_title=(TextView)view.findViewById(R.id.note_title);
        note_image=(ImageView)view.findViewById(R.id.note_image);


        receive_btn=(Button)view.findViewById(R.id.receive_btn);
        receive_btn1=(FontButton)view.findViewById(R.id.receive_btn1);
        receive_btn2=(FontButton)view.findViewById(R.id.receive_btn2);
        receive_btn3=(FontButton)view.findViewById(R.id.receive_btn3);
        receive_btn4=(FontButton)view.findViewById(R.id.receive_btn4);
        receive_btn5=(FontButton)view.findViewById(R.id.receive_btn5);
        receive_btn6=(FontButton)view.findViewById(R.id.receive_btn6);
        receive_btn7=(FontButton)view.findViewById(R.id.receive_btn7);
        receive_btn8=(FontButton)view.findViewById(R.id.receive_btn8);
        receive_btn9=(FontButton)view.findViewById(R.id.receive_btn9);
        receive_btn10=(FontButton)view.findViewById(R.id.receive_btn10);
        receive_btn11=(FontButton)view.findViewById(R.id.receive_btn11);
        receive_btn12=(FontButton)view.findViewById(R.id.receive_btn12);
        receive_btn13=(FontButton)view.findViewById(R.id.receive_btn13);



        // All thirteen keypad buttons share this fragment as listener; onClick sends every view
        // other than the Receive button and the two note views to calculate.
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
        // Stays disabled until calculate sees a non-zero amount that does not end in a dot, so the
        // starting amount cannot be sent.
        receive_btn.setEnabled(false);

        // Both the note icon and its title open the notes page.
        note_image.setOnClickListener(this);
        note_title.setOnClickListener(this);



        // Called last because it writes to views that are looked up above.
        initData();

    }

    public void initData() {
        pay_welcome_text.setText(getUser().getOpName()+"，您好");
        // CODE_PAY shows one mode label and every other pay way shows the other; onHiddenChanged
        // repeats this same choice.
        if(CommonConstant.CODE_PAY.equals(getUser().getPayWay())){
            pay_way_text.setText("主扫模式");
        }else{
            pay_way_text.setText("被扫模式");
        }

        // Cleared first so that a repeated initData call does not append the twelve labels a
        // second time.
        if(num_list.size()>0) {
            num_list.clear();
        }
        for (int i = 0; i < btn_str.length; i++) {
            num_list.add(btn_str[i]);
        }

        ViewTreeObserver viewTree=code_pay_grid.getViewTreeObserver();
        // The grid has no measured size until layout, so the width is read in the first pre-draw
        // callback; the listener then removes itself so this runs once, and returning true lets
        // that frame draw.
        viewTree.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                gridViewWidth = code_pay_grid.getMeasuredWidth();
                SysHelp.px2dip(getActivity(), gridViewWidth / 3 / 4);
                code_pay_grid.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        int amount_Limit = getUser().getAmountLimit();
        // A limit of 0 is replaced with 50000, and any other value is used as is, so a limit of
        // 2000 rejects amounts above 2000.
        amountLimit = amount_Limit == 0?50000:amount_Limit;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ixtezo", "CodePayFragment onCreateView");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_code_pay, container, false);
    }

    /**
     * Forwards the URI only while a listener is held; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        Log.d("ixtezo", "onButtonPressed");
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Requires the host to be a CodePayActivity and the arguments to be set; the section
        // number goes to the activity on every attach.
        super.onAttach(activity);
        ((CodePayActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
        Log.d("ixtezo", "CodePayFragment onAttach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a fragment becoming visible reports its section again, but the mode label is
        // refreshed on every change so it matches the user's current pay way.
        if (!hidden) {
            ((CodePayActivity) getActivity()).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
        if(CommonConstant.CODE_PAY.equals(getUser().getPayWay())){
            pay_way_text.setText("主扫模式");
        }else{
            pay_way_text.setText("被扫模式");
        }

        Log.d("ixtezo", "CodePayFragment onHiddenChanged");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("ixtezo", "CodePayFragment onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so no callback reaches an activity the fragment has left.
        mListener = null;
        Log.d("ixtezo", "CodePayFragment onDetach");
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Applies a keypad press (digit, ".", "rollback" or "clear") to the entered amount.
     */
    private void calculate(View v) {
        // The displayed text is the only store of the current amount; each branch below builds the
        // next text in back and the value to check against the limit in result.
        String preStr = receive_mone_input.getText().toString().trim();
        String tag = v.getTag().toString();
        double result;
        String back = null;
        // Rollback drops the last character, and a one-character or empty amount becomes "0"; for
        // example "12.5" gives "12.", which Double.parseDouble reads as 12.0.
        if ("rollback".equals(tag)) {
            if (preStr.length() != 1 && !TextUtils.isEmpty(preStr)) {
                back = preStr.substring(0, preStr.length() - 1);
                result = Double.parseDouble(back);
            } else {
                preStr = "0";
                back = preStr;
                result = Double.parseDouble(preStr);
            }
            receive_mone_input.setText(back);
            result = Double.parseDouble(back);
        } else if ("clear".equals(tag)) {
            preStr = "0";
            back = preStr;
            result = Double.parseDouble(preStr);
            receive_mone_input.setText(back);
            result = Double.parseDouble(back);
        } else if (".".equals(tag)) {
            // A second dot is ignored; otherwise the dot is appended while result keeps the value
            // before it, so "12" becomes "12." with result 12.0.
            result = Double.parseDouble(preStr);
            if (preStr.indexOf(".") > -1) {
                back=preStr;
                receive_mone_input.setText(back);
                result = Double.parseDouble(back);
            } else {
                back = preStr + tag;
                result = Double.parseDouble(preStr);
            }
        } else {
            // The limit check uses the full new text, even where back below keeps only two
            // decimals.
            result = Double.parseDouble(preStr + tag);
            // A zero amount without a dot has its leading zero replaced, so "0" then 5 gives "5"
            // rather than "05", while "0." then 5 appends to give "0.5".
            if (Double.parseDouble(preStr) == 0) {
                if (preStr.indexOf(".") > 0) {
                    // two decimals already entered: replace the last one
                    if (preStr.indexOf(".") == preStr.length() -3) {
                        back = (preStr.substring(0, preStr.length() - 1)) + tag;
                    } else {
                        back = preStr+tag;
                    }
                } else {
                    back = "" + tag;
                }
            } else {
                // With two decimals already present the last one is overwritten, so "12.34" then 5
                // gives "12.35" and no more than two decimals are kept.
                if(preStr.indexOf(".")>0){
                    if(preStr.indexOf(".")==preStr.length()-3){
                        back=(preStr.substring(0,preStr.length()-1))+tag;
                    } else {
                        back=preStr+tag;
                    }

                }else{
                    if(preStr.length()==16){
                        back=(preStr.substring(0,preStr.length()-1))+tag;
                        preStr=back;
                    }
                    back=preStr+tag;
                }
            }
        }
        // Over the limit the display goes back to the text before the press and a toast names the
        // limit with no decimals; for example, with a limit of 50000, "5000" then 1 gives 50001
        // and the text stays "5000".
        if(result>amountLimit){
            receive_mone_input.setText(preStr);
            result=Double.parseDouble(preStr);
            Toast.makeText(getActivity(), "单笔交易金额不能超过"+String.format(" %.0f 元", amountLimit)+"！", Toast.LENGTH_SHORT).show();

        }else {
            receive_mone_input.setText(back);
        }
        // The Receive button is enabled only when back neither starts nor ends with a dot and is
        // non-zero: "12." and "0" disable it, while "12.5" enables it.
        if(back.indexOf(".")==0||back.indexOf(".")==(back.length()-1)){
            receive_btn.setEnabled(false);
        }else{
            if(Double.parseDouble(back)==0){
                receive_btn.setEnabled(false);
            }else {
                receive_btn.setEnabled(true);
            }
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.receive_btn){
            // Pay way SCAN_PAY opens the scanner and posts the scanned content with the amount.
            // Any other value shows the channel dialog and requests a code to display.
            if(CommonConstant.SCAN_PAY.equals(getUser().getPayWay())) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }else{
                showAddPayTypeDialog(getUser().getChannels());
            }
        }else if(v.getId()==R.id.note_image||v.getId()==R.id.note_title){
            // The current note goes out as noteContext, and the same key carries the new note back
            // under REQUEST_NOTE.
            Intent intent=new Intent(getActivity(), NotesPageActivity.class);
            String note=note_text.getText().toString();
            intent.putExtra("noteContext",note);
            startActivityForResult(intent,REQUEST_NOTE);
        }else{
            // Every other view that reaches here is a keypad button, and its tag selects the
            // action in calculate.
            calculate(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that returns data goes on; the amount and note are read from the
        // views at this moment, not from when the scanner was opened.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == getActivity().RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Log.d("ixtezo", "scan result received");
                String total_fee=receive_mone_input.getText().toString().trim();
                String note=note_text.getText().toString();

                sendPaidRequest(total_fee,content,note);
            }
        }
        if(requestCode==REQUEST_NOTE&&resultCode==getActivity().RESULT_OK){
            // Reads data without a null check, so NotesPageActivity has to return an intent
            // together with RESULT_OK.
            String note=data.getStringExtra("noteContext");
            note_text.setText(note);
        }

    }

    /**
     * 显示支付方式对话框
     */
    private void showAddPayTypeDialog(List<PayChannel> channels) {

        // A dialog built earlier is shown again as it is; the channels argument is only read the
        // first time the dialog is created.
        if (PayTypeDialog!=null){
            PayTypeDialog.show();
        }else{

            ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
            for(PayChannel channel : channels){
                HashMap<String, Object> map = new HashMap<String, Object>();
                // PAYMENT_TYPE is parsed as an integer to look up an icon, and channels with no
                // icon (-1) are left out of the dialog.
                int id = CommonUtil.getIconByChannelType(Integer.valueOf(channel.getPAYMENT_TYPE()));
                if(id != -1){
                    map.put("itemImage", id);
                    map.put("itemText", channel.getPAYMENT_NAME());
                    map.put("itemType",channel.getPAYMENT_TYPE());
                    itemList.add(map);
                }
            }
            LayoutInflater infalter = LayoutInflater.from(getActivity());
            PayTypeDialog=new Dialog(getActivity(), R.style.dialog);
            View v = infalter.inflate(R.layout.dialog_applytype, null);
            MGridView gv=(MGridView)v.findViewById(R.id.applytype_gv);
            // The third bound view holds the payment type text, which the click handler reads back
            // to learn which channel was picked.
            SimpleAdapter adpter=new SimpleAdapter(getActivity(), itemList, R.layout.gridview_item_new,
                    new String[] { "itemImage", "itemText", "itemType" }, new int[] {
                    R.id.imageView_ItemImage,R.id.textView_ItemText,R.id.textView_ItemType });
            gv.setAdapter(adpter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    PayTypeDialog.dismiss();
                    // Every position takes the default branch, so any channel sends a prepaid
                    // request with its own type, the current amount and the note.
                    switch (position) {
                        default:
                            TextView textView=(TextView)view.findViewById(R.id.textView_ItemType);
                            String type=textView.getText().toString();
                            String total_fee=receive_mone_input.getText().toString().trim();
                            String note=note_text.getText().toString();
                            sendPrepaidRequest(total_fee,type,note);
                            break;
                    }
                }
            });
            PayTypeDialog.setContentView(v);
            PayTypeDialog.setCanceledOnTouchOutside(true);
            PayTypeDialog.show();

            WindowManager m = getActivity().getWindowManager();
            Display dis=m.getDefaultDisplay();
            // Window attributes are applied after show(). The width is 90% of the screen width
            // (1080 px gives 972), and the dialog is centred on both axes.
            WindowManager.LayoutParams p = PayTypeDialog.getWindow().getAttributes();
            Point size= SysHelp.getDisplaySize(dis);
            p.width = (int) (size.x * 0.9);
            p.gravity=Gravity.CENTER;
            PayTypeDialog.getWindow().setAttributes(p);
        }
    }


    /**
     * Passes the user, amount, channel type and note to AppAction; the result arrives later
     * through the callback, when the fragment may already have been detached.
     */
    private void sendPrepaidRequest(final String total_fee, final String paymentTerm , final String note){
        appAction.sendPrepaidRequest(getUser(),total_fee,paymentTerm,note,new ActionCallbackListener<JSONObject>(){

            @Override
            public void onSuccess(JSONObject data) {
                // Response fields are copied into extras for ShowCodeActivity. optString gives ""
                // for any missing key. Once the screen is left there is no activity to start it.
                if (getActivity() == null) {
                    return;
                }
                Intent intent=new Intent();
                // The channel type is mapped to a display name for the next screen, and the three
                // codes come from CHARGE_DOWN_CODE, CHARGE_CODE and BAR_CODE.
                intent.putExtra("bank",SysHelp.toChannelNameByType(paymentTerm));
                intent.putExtra("money",total_fee);
                intent.putExtra("operator_id",getUser().getLoginName());
                intent.putExtra("out_trade_no",data.optString("CHARGE_DOWN_CODE"));
                intent.putExtra("charge_code",data.optString("CHARGE_CODE"));
                intent.putExtra("qr_code",data.optString("BAR_CODE"));
                intent.setClass(getActivity(),ShowCodeActivity.class);
                getActivity().startActivity(intent);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // A failure is shown as a long toast of the returned message, and only while the
                // fragment is still attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }

        });
    }


    /**
     * Sends the scanned content as the key along with the amount and note; on success the returned
     * ChargeInfo itself goes to PayResultActivity, and the bank name comes from its own payment
     * term rather than from a chosen channel.
     */
    private void sendPaidRequest(final String total_fee, final String key ,final String note) {
        appAction.sendPaidRequest(getUser() , total_fee , key , note , new ActionCallbackListener<ChargeInfo>() {
            @Override
            public void onSuccess(ChargeInfo data) {
                // Once the screen is left there is no activity to start the result from; the
                // trade still shows in the trade list.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("chargeInfo", data);
                intent.putExtra("bank",SysHelp.toChannelNameByType(data.getPAYMENT_TERM()));
                intent.setClass(getActivity() , PayResultActivity.class);
                getActivity().startActivity(intent);
            }

            @Override
            public void onFailure(String errorEvent, final String message) {
                // As with the prepaid request, the failure message is shown only while the
                // fragment still has an activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


    }
}
