// Stand-in for the RAFT standard network interface (the maker's SDK is not used); only the members this project calls.
package com.tencent.raft.standard.net

interface IRNetwork {

    /** Sends [body] (JSON, or nothing for GET) to [url]; the response body or the failure goes to [callback]. */
    fun requestWithMethod(method: String, url: String, body: String?, callback: INetworkResult)

    interface INetworkResult {
        fun onSuccess(result: String)
        fun onFail(result: ResultInfo)
    }

    class ResultInfo {
        var errorType: ErrorType = ErrorType.SUCCESS
        var errorCode: Int = 0
        var errorMessage: String? = null

        enum class ErrorType { SUCCESS, HTTP_ERROR, OTHER_ERROR, CANCELLED }
    }
}
