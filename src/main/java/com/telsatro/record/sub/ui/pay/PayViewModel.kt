package com.telsatro.record.sub.ui.pay

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.app.PayTask
import com.telsatro.record.base.BaseViewModel
import com.telsatro.record.constant.SUCCESS_CODE
import com.telsatro.record.sub.api.GoodsApi
import com.telsatro.record.sub.api.UserApi
import com.telsatro.record.sub.eneity.AmountData
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.paperdb.Paper
import kotlinx.coroutines.launch

class PayViewModel(private val goodsApi: GoodsApi, private val userApi: UserApi) : BaseViewModel() {

    val goodsLiveData by lazy { MutableLiveData<List<AmountData>>() }

    /**
     * Pay progress and results, shown by the fragment.
     */
    val dialogLiveData by lazy { MutableLiveData<String>() }

    fun getGoods() = launch(handler) {
        val response = goodsApi.getGoods()
        when (response.code) {
            SUCCESS_CODE -> goodsLiveData.postValue(response.data)
            else -> messageLiveData.postValue(response.msg)
        }
    }

    /**
     * Channel 1 is WeChat, 2 is Alipay; any other channel does nothing. Needs a stored token.
     */
    fun pay(channel: Int, goodsId: Int, activity: Activity) = launch(handler) {
        val token: String = Paper.book().read("token", "")
        if (token.isBlank()) {
            messageLiveData.postValue("请先登录")
            return@launch
        }
        when (channel) {
            1 -> weiXinPay(token, goodsId, activity)
            2 -> aliPay(token, goodsId, activity)
        }
    }

    /**
     * Only hands the order to WeChat; its result comes back to the WeChat callback screen.
     */
    private suspend fun weiXinPay(token: String, goodsId: Int, activity: Activity) {
        val response = goodsApi.getWeiXinOrder(token, goodsId)
        if (response.code != SUCCESS_CODE) {
            messageLiveData.postValue(response.msg)
            return
        }
        val order = response.data
        val api = WXAPIFactory.createWXAPI(activity, order.appid, true)
        if (!api.isWXAppInstalled) {
            dialogLiveData.postValue("未安装微信...")
            return
        }
        api.registerApp(order.appid)
        dialogLiveData.postValue("正在跳转微信支付...")
        api.sendReq(PayReq().apply {
            appId = order.appid
            partnerId = order.partnerid
            prepayId = order.prepayid
            packageValue = order.packageValue
            nonceStr = order.noncestr
            timeStamp = order.timestamp
            sign = order.sign
        })
    }

    /**
     * payV2 blocks until the user leaves Alipay, so it runs here on the IO dispatcher. On success
     * the user info is fetched again, so the server decides the new VIP state.
     */
    private suspend fun aliPay(token: String, goodsId: Int, activity: Activity) {
        val response = goodsApi.getAliOrder(token, goodsId)
        if (response.code != SUCCESS_CODE) {
            messageLiveData.postValue(response.msg)
            return
        }
        val result = PayTask(activity).payV2(response.data, true)
        when (result["resultStatus"]) {
            "9000" -> {
                val user = userApi.getUserInfo(token)
                if (user.code == SUCCESS_CODE) Paper.book().write("user_info", user.data)
                dialogLiveData.postValue("支付成功")
            }
            "6001" -> dialogLiveData.postValue("支付已取消")
            else -> dialogLiveData.postValue("支付失败")
        }
    }
}
