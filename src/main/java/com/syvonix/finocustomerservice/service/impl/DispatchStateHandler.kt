/*
 * Decides what happens once the dispatch state has been fetched. If the reported state equals the
 * expected one, it asks ConsultServiceImpl to enter the room after a delay. Otherwise it pushes
 * the reported state into the data handler, sends a compensate request built from the response,
 * and enters only when that compensation reports true. A null response yields a null state, which
 * never equals the non-null expected string, so a null response always goes to compensation.
 */
package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerserviceapi.AccountDataState
import com.syvonix.finocustomerserviceapi.CompensateStateReq
import com.syvonix.finocustomerserviceapi.DispatchStateResp
import com.syvonix.finocustomerserviceapi.RoomState
import org.gallarel.androidsdk.MXDataHandler

/** 补偿逻辑处理 */
internal class DispatchStateHandler(
    private val impl: ConsultServiceImpl,
    private val expectedState: String,
    private val dataHandler: MXDataHandler,
    private val userId: String,
    private val orderId: String?,
    private val roomId: String,
    private val pendingMessage: String,
    private val isAutoKeyPopUp: Boolean,
    private val isFromSmartBot: Boolean,
    private val context: Context
) : (DispatchStateResp?) -> Unit {

    override fun invoke(it: DispatchStateResp?) {
        val dispatchState = it?.dispatchState
        if (dispatchState != expectedState) {
            // The reported state is stored and orderId blanked before compensating.
            dataHandler.updateSwanContent(mapOf("dispatchState" to dispatchState, "orderId" to ""))

            // Fields of a null response become nulls; the room state is marked END with the
            // reported state.
            val compensateReq = CompensateStateReq(
                AccountDataState(
                    dispatchState,
                    userId,
                    orderId,
                    it?.from,
                    it?.roomId,
                    it?.acceptRoomId,
                    it?.staffId
                ),
                RoomState("END", dispatchState, orderId, it?.acceptRoomId),
                it?.roomId,
                ServiceFactory.getInstance().getSessionManager().getCurrentSession()?.myUserId
            )
            // A null orderId is sent as an empty string.
            impl.compensate(orderId ?: "", compensateReq, CompensateResultHandler())
        } else {
            impl.enterAfterDelay(
                roomId, pendingMessage, isAutoKeyPopUp,
                isFromSmartBot, context
            )
        }
    }

    private inner class CompensateResultHandler : (Boolean) -> Unit {

        override fun invoke(result: Boolean) {
            // On false the room is not entered.
            if (result) {
                Log.d("ConsultServiceImpl", "补偿成功")
                impl.enterAfterDelay(
                    roomId, pendingMessage, isAutoKeyPopUp,
                    isFromSmartBot, context
                )

            }
        }
    }
}
