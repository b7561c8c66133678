package com.ixtezo.pospal.action;

import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.Notice;
import com.ixtezo.pospal.model.StatisticalChargeInfo;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.model.VerifyOrder;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 业务接口：界面通过它向网关发送请求，结果由 ActionCallbackListener 回调
 */
public interface AppAction {

    /**
     * 发送短信验证码
     */
    void sendSmsCode(String phoneNum, ActionCallbackListener<Void> listener);

    /**
     * 注册
     */
    void register(String phoneNum, String code, String password, ActionCallbackListener<Void> listener);

    /**
     * 公告列表
     */
    void notice(ActionCallbackListener<List<Notice>> listener);

    /**
     * 登录（参数：username、password、imei、appVer）
     */
    void login(Map<String, String> paramsList, ActionCallbackListener<User> listener);

    /**
     * 退出登录
     */
    void logout(String busiId, String loginName, ActionCallbackListener<Void> listener);

    /**
     * 修改密码
     */
    void reset(String loginName, String password, String newPassword, ActionCallbackListener<Void> listener);

    /**
     * 分页查询公告
     */
    void listNotice(int currentPage, ActionCallbackListener<List<Notice>> listener);

    /**
     * 扫描顾客付款码收款（preOrder）
     */
    void sendPaidRequest(User user, String total_fee, String key, String note, ActionCallbackListener<ChargeInfo> listener);

    /**
     * 下单，顾客扫码支付（order），成功时返回 ORDER_RESP
     */
    void sendPrepaidRequest(User user, String total_fee, String paymentTerm, String note, ActionCallbackListener<JSONObject> listener);

    /**
     * 分页查询交易流水
     */
    void sendQueryTradesRequest(User user, String beginDate, String endDate, int state, int pageNum,
            int pageSize, String oredr_id, String paymentTerm, ActionCallbackListener<List<ChargeInfo>> listener);

    /**
     * 撤单，失败时 onSuccess 带回网关的提示信息，成功时为 null
     */
    void sendCancelTradeRequest(User user, String out_trade_no, String opType, ActionCallbackListener<String> listener);

    /**
     * 退款
     */
    void sendRefundRequest(User user, String out_trade_no, String amt, String payment, ActionCallbackListener<String> listener);

    /**
     * 授权账号验证
     */
    void sendGetAccountRequest(User user, String param, ActionCallbackListener<String> listener);

    /**
     * 按日统计交易
     */
    void sendRradeStatisticsRequest(User user, int state, String beginDate, String endDate, ActionCallbackListener<List<StatisticalChargeInfo>> listener);

    /**
     * 按渠道统计指定日期的交易（分页）
     */
    void sendQueryTradesRequest(User user, String beginDate, String endDate, int state, String oredr_id,
            int pageNum, int pageSize, ActionCallbackListener<List<StatisticalChargeInfo>> listener);

    /**
     * 查询订单支付结果
     */
    void sendPrepaidResultRequest(String out_trade_no, String busiId, int serType, ActionCallbackListener<ChargeInfo> listener);

    /**
     * 验证券码，immedyConfirm 为 "1" 时返回商品信息
     */
    void sendVerfiyRequest(User user, String verifyCode, String deviceCode, String immedyConfirm, ActionCallbackListener<VerifyOrder> listener);

    /**
     * 分页查询验证记录
     */
    void queryVerfiyRequest(User user, String verifyCode, String beginVerDate,
            String endVerDate, String verifySerial, int pageNo, int pageSize, ActionCallbackListener<List<VerifyOrder>> listener);
}
