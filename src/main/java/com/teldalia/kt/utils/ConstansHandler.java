/*
 * Collects int constants used as message codes. All nineteen values differ, so a single switch can
 * tell every code apart.
 */
package com.teldalia.kt.utils;

public interface ConstansHandler {
    int HANDLER_CODE_NOT_LINE=31111;//网络连接异常
    int HANDLER_CODE_SERVICE_ERROR=31112;//服务器异常

    int HANDLER_Get_Tracker_Validation_Code_Rsp=32803;
    int HANDLER_Query_Wearer_RspRsp=32805;
    int HANDLER_Create_Wearer_Rsp=31810;
    int HANDLER_delete_wearer_rsp=32814;
    int HANDLER_RECEIVE_Create_Wearer_Avatar_Rsp=32816;
    int HANDLER_RECEIVE_Update_Wearer_Rsp=32812;
    int HANDLER_RECEIVE_Get_Wearer_Avatar_Rsp=32818;

    int HANDLER_RECIEIVE_Create_Alert_Area_Rsp=32113;
    int HANDLER_Get_Alert_Area_Rsp=32119;

    /**
     * 查询地址反馈，
     */
    int HANDLER_Query_Location=32207;
    int HANDLER_Query_Last_Location=32205;
    int HANDLER_Delete_Tracker_Location_ok=32280;
    int HANDLER_GET_TARGET=32121;
    int HANDLER_SET_TARGET=32122;
    int HANDLER_GET_DAILY_ACTIVITY=32123;
    int HANDLER_CLEAN_DAILY_ACTIVITY=32124;
    int HANDLER_DELETE_TRACKER_ACTIVITY=32125;
}
