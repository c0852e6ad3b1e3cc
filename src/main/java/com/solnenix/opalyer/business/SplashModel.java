/*
 * Talks to the order server through a series of signed requests. getCfgInfo fetches endpoint URLs
 * into static OrgConfigPath fields, and every other method reads its URL from those fields, so
 * getCfgInfo has to succeed first. Each request method builds a parameter map, signs a fixed-order
 * query string with an appended key through LSign.getMD5, sends the request and parses the reply
 * as JSON, treating status 1 as success. getGenerateOrder and sendServerNotify take code, token
 * and ts parameters that match what getCode and getUserATs return, and every failure is caught and
 * printed rather than thrown.
 */
package com.solnenix.opalyer.business;

import android.text.TextUtils;

import com.solnenix.opalyer.network.data.DParamValue;
import com.solnenix.opalyer.network.data.UrlParam;
import com.solnenix.opalyer.network.orgokhttp.webfac.DefaultHttp;
import com.solnenix.opalyer.rbrs.utils.DeviceUtils;
import com.solnenix.opalyer.rbrs.utils.OrgConfigPath;
import com.solnenix.opalyer.rbrs.utils.TimeUtils;
import com.solnenix.opalyer.root.orglog.OLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.box.logical.LSign;

import org.json.JSONObject;

public class SplashModel {
    private String TAG = "SplashModel";

    /**
     * Returns "OK" once all six endpoint keys have been read, otherwise null. The keys are
     * assigned in order, so a reply missing a later key leaves the earlier fields updated and the
     * rest unchanged before null is returned.
     */
    public String getCfgInfo() {
        // Stays empty because the config request sends no parameters.
        HashMap<String, String> param = new HashMap<String, String>();

        try {
            String jsw = new DefaultHttp().createGet()
                    .url(OrgConfigPath.orgBaseUrl)
                    .setParam(param)
                    .getResultSynBeString();
            JSONObject js = new JSONObject(jsw);
            OrgConfigPath.pathGenerate = js.getString("create_order");
            OrgConfigPath.pathGetCode = js.getString("get_code");
            OrgConfigPath.pathGetUserATs = js.getString("get_token_and_ts");
            OrgConfigPath.pathNotify = js.getString("android_huantv_callback");
            OrgConfigPath.pathQueryOrder = js.getString("get_goods_report");
            OLog.d("-------SplashModel----getCfgInfo", "pathNotify  " + OrgConfigPath.pathNotify);
            OrgConfigPath.PayCallback = js.getString("android_google_callback");
            return "OK";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public String getCode(String uid, String channel_id){
        // Converts milliseconds to whole seconds, e.g. 12345678 ms gives time 12345. The same
        // value goes into both the map and the signed string so that they match.
        long nowTime = TimeUtils.getCurTimeMills() / 1000;
        List<DParamValue> express = new ArrayList<>();
        express.add(new DParamValue("alone", "android"));


        HashMap<String, String> paramValues = new HashMap<>();
        paramValues.put("uid", uid);
        paramValues.put("time", nowTime+"");
        paramValues.put("channel_id", channel_id);
        paramValues.put("game_id","653155");


        // The signed text lists channel_id, game_id, time and uid in alphabetical order, followed
        // directly by the key with no separator. Changing a value here without changing the map,
        // or the reverse, breaks the signature.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("channel_id="+channel_id+"&game_id=653155"+
        "&time="+ nowTime+"&uid="+uid);
        stringBuffer.append("YOUR_ORDER_KEY");
        String sign = LSign.getMD5(stringBuffer.toString());

        // source, plat_name and paltform are added after the sign is computed, so they travel with
        // the request but are not covered by the signature.
        paramValues.put("source","google_play");
        paramValues.put("plat_name","google_play");
        paramValues.put("paltform","2");

        try {

            paramValues.put("sign", sign);
            // Sent through createPostEncrypt with the express value alone=android, while
            // getUserATs uses a plain GET.
            String jsw = new DefaultHttp().createPostEncrypt()
                    .url(OrgConfigPath.pathGetCode)
                    .setExpress(UrlParam.getHashValues(express))
                    .setParam(paramValues)
                    .getResultSynBeString();
            OLog.i("------SplashModel--getCode---"," getCode "+jsw);

            JSONObject js = new JSONObject(jsw);
            // Returns data.code only when status is 1; any other status, a missing field or an
            // unparseable reply falls through to null.
            if (js.getInt("status") == 1) {
                JSONObject jsData = js.getJSONObject("data");
                String code = jsData.getString("code");
                return code;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



    public String[] getUserATs(String channel_id) {
        long nowTime = TimeUtils.getCurTimeMills() / 1000;
        // Left empty, so unlike getCode no express values are sent with this request.
        List<DParamValue> express = new ArrayList<>();


        HashMap<String, String> paramValues = new HashMap<>();
        paramValues.put("channel_id", channel_id);
        paramValues.put("game_id","653155");
        paramValues.put("time", nowTime+"");


        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("channel_id="+channel_id+"&game_id=653155"+
                "&time="+ nowTime);
        stringBuffer.append("YOUR_ORDER_KEY");
        String sign = LSign.getMD5(stringBuffer.toString());
        paramValues.put("sign", sign);

        try {

            String jsw = new DefaultHttp().createGet()
                    .url(OrgConfigPath.pathGetUserATs)
                    .setExpress(UrlParam.getHashValues(express))
                    .setParam(paramValues)
                    .getResultSynBeString();
            OLog.i("------SplashModel--getUserATs---"," getUserATs "+jsw);
            JSONObject js = new JSONObject(jsw);
            if (js.getInt("status") == 1) {
                JSONObject jsData = js.getJSONObject("data");
                String token = jsData.getString("token");
                String ts = jsData.getString("ts");
                // Index 0 holds the token and index 1 holds ts. Any status other than 1, or any
                // exception, leads to null instead.
                return new String[]{token, ts};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



    public String[] getGenerateOrder(String code,String token,String channel_id,String ts,String goods_num){
        List<DParamValue> express = new ArrayList<>();
        express.add(new DParamValue("alone", "android"));

        HashMap<String, String> paramValues = new HashMap<>();
        paramValues.put("ts",ts);
        paramValues.put("token", token);
        paramValues.put("code", code);
        paramValues.put("game_id", "653155");
        paramValues.put("goods_id", "9999");
        paramValues.put("goods_num", goods_num);
        paramValues.put("channel_id", channel_id);
        paramValues.put("channel_type", "2");


        // The keys again appear alphabetically, but here the key is joined with an "&" instead of
        // being appended directly as in the other methods.
        StringBuffer buffer = new StringBuffer();
            buffer.append("channel_id=" + channel_id);
        buffer.append("&channel_type=2");
        buffer.append("&code=" + code);
        buffer.append("&game_id=653155");
        buffer.append("&goods_id=9999");
        buffer.append("&goods_num=" + goods_num);
        buffer.append("&token=" + token);
        buffer.append("&ts=" + ts + "&YOUR_SIGN_KEY");

        String sign = LSign.getMD5(buffer.toString());
        // ip_addr carries the device id and, like the sign itself, is not part of the signed text.
        paramValues.put("ip_addr", DeviceUtils.getDeviceId());
        paramValues.put("sign", sign);

        // Allocated before the request so this method never returns null. On failure or a status
        // other than 1, the caller receives three null elements, so a null order[0] is the failure
        // signal.
        String order[] = new String[3];
        try {
            String rs = new DefaultHttp().createPostEncrypt().url(OrgConfigPath.pathGenerate)
                    .setExpress(UrlParam.getHashValues(express))
                    .setParam(paramValues).getResultSynBeString();
            JSONObject js = new JSONObject(rs);
            OLog.i("--------SplashModel--getGenerateOrder---","----getGenerateOrder "+js);
            if (js.getInt("status") == 1) {
                JSONObject jsonObject = js.getJSONObject("data");
                order[0] = jsonObject.getString("order");
                order[1] = jsonObject.getString("price");
                order[2] = jsonObject.getString("goods_name");
                return order;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return order;
    }


    /**
     * Returns the first element of the data array as a normalized integer string, e.g. "007"
     * becomes "7". An empty element, a non-numeric element, a status other than 1 or a failed
     * request all give null.
     */
    public String queryOrder(String uid, String channel_id) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        param.put("plat_id", channel_id);
        param.put("goods_id", "1");
        param.put("gindex", "653155");
        // The same four values go into both this express list and the parameter map.
        List<DParamValue> loginSession = new ArrayList<>();
        loginSession.add(new DParamValue("uid", uid));
        loginSession.add(new DParamValue("plat_id", channel_id));
        loginSession.add(new DParamValue("goods_id", "1"));
        loginSession.add(new DParamValue("gindex", "653155"));

        StringBuffer stringBuffer =new StringBuffer();
        // Unlike the other methods, this signed text keeps the order uid, plat_id, goods_id,
        // gindex rather than alphabetical order.
        stringBuffer.append("uid=" + uid + "&plat_id=" + channel_id + "&goods_id=1&gindex=653155");
        stringBuffer.append("YOUR_ORDER_KEY");
        String sign = LSign.getMD5(stringBuffer.toString());
        try {
            param.put("sign", sign);
            String jsw = new DefaultHttp()
                    .createGet()
                    .url(OrgConfigPath.pathQueryOrder)
                    .setExpress(UrlParam.getHashValues(loginSession))
                    .setParam(param)
                    .getResultSynBeString();
            JSONObject js = new JSONObject(jsw);
            if (js.getInt("status") == 1) {
                String countText = js.getJSONArray("data").getString(0);
                if (!TextUtils.isEmpty(countText)) {
                    int count = Integer.parseInt(countText);
                    return String.valueOf(count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }



    /**
     *  上报购买结果到服务器
     * @param token
     *                  第二次握手 的   token
     * @param ts
     *                  第二次握手 的    ts
     * @param cgOrder
     *                 服务器生成的订单号
     * @param googleOrder
     *                 google Play 生成的订单号
     * @param jiage
     *                 上报在服务器的 金额
     * @return 返回1 表示上报成功，返回2 表示上报失败
       */
    public int sendServerNotify(String code, String token, String channel_id, String ts, String uid, String cgOrder,
                               String googleOrder, int jiage, String googID) {


        // coin_num uses integer division, so jiage 650 signs and sends coin_num=6, while total_fee
        // below carries the full 650.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("token=" + token + "&ts=" + ts + "&gindex=653155");
        stringBuffer.append("&cg_order_id=" + cgOrder + "&trade_no=" + googleOrder + "&ext=" + uid);
        stringBuffer.append("&plat_id=" + channel_id + "&coin_num=" + jiage/100 +
                "&code=" + code);
        stringBuffer.append("YOUR_ORDER_KEY");
        String sign = LSign.getMD5(stringBuffer.toString());

        HashMap<String, String> paramValues = new HashMap<>();
        paramValues.put("token",token);
        paramValues.put("ts",ts);
        paramValues.put("gindex","653155");
        paramValues.put("cg_order_id",cgOrder);
        paramValues.put("trade_no",googleOrder);
        paramValues.put("ext",uid);
        paramValues.put("plat_id",channel_id);
        paramValues.put("coin_num",jiage/100+"");
        paramValues.put("code",code);
        paramValues.put("sign",sign);
        // goods_id, channel_type and total_fee are sent but are not part of the signed text.
        paramValues.put("goods_id", "9999");
        paramValues.put("channel_type", "2");
        paramValues.put("total_fee", jiage+"");
        try {
            String jsw = new DefaultHttp()
                    .createGet()
                    .url(OrgConfigPath.PayCallback)
                    .setParam(paramValues)
                    .getResultSynBeString();
            JSONObject js = new JSONObject(jsw);
            // Only status 1 returns 1; any other status or an exception falls through to the
            // failure log and returns 2.
            if (js.getInt("status") == 1) {
                OLog.d("DSDS","购买上报成功");
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        OLog.d("DSDS","购买上报失败");
        return 2;
    }

}
