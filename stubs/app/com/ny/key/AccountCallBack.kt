// Stand-in for the account-key SDK (com.ny.key), which is not served: the callback KeyInfro answers with.
package com.ny.key

/**
 * Receives the account keys; override the pair you need (ByteDance ak/sk, Baidu bd_ak/bd_sk).
 */
abstract class AccountCallBack {
    open fun zijieInfro(ak: String, sk: String) {}

    open fun baiduInfro(bd_ak: String, bd_sk: String) {}
}
