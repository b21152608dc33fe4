// Stand-in for shadowsocks-android's AIDL interface com.github.shadowsocks.aidl.IShadowsocksService: the bound
// service as a ShadowsocksConnection.Callback sees it (state as BaseService.State ordinal, running profile name).
package com.github.shadowsocks.aidl

interface IShadowsocksService {
    val state: Int
    val profileName: String?
}
