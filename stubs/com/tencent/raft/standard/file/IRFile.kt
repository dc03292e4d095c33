// Stand-in for the RAFT standard file interface (the maker's SDK is not used); only the member this project calls.
package com.tencent.raft.standard.file

interface IRFile {
    /** Unpacks the archive at [path] into [destination]; 0 on success, another code on failure. */
    fun unzipFileAtPath(path: String, destination: String, overwrite: Boolean, password: String): Int
}
