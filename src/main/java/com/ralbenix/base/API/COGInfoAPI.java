/*
 * Fetches the system record with a GET to the system endpoint and exposes the deserialized
 * COGInfo, taken directly from the response's data member.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.COGInfo;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

public class COGInfoAPI extends RalbenixAPI
{
    /**
     * Stays null until a response has been handled.
     */
    public COGInfo cogInfo;

    public COGInfoAPI(RalbenixSession session)
    {
        super(session);
        requestMethod = "GET";
        endpoint = "system";
        jsonDataType = new TypeToken<COGInfoModel>(){}.getType();
    }

    @Override
    public void handleGSONResponse(Object obj)
    {
        COGInfoModel model = (COGInfoModel) obj;
        cogInfo = model.cogInfo;
    }

    private static class COGInfoModel
    {
        @SerializedName("data")
        COGInfo cogInfo;
    }
}
