/*
 * Exposes balance and withdrawable balance as mutable LiveData, which callers can observe or set
 * directly.
 */
package service

import androidx.lifecycle.MutableLiveData
import com.lib.common.router.IService
import data.BalanceEntity

/**
 * @描述:提供额度的API
 */
interface IQueryBalanceService : IService {

    val balance: MutableLiveData<BalanceEntity>

    //获取可提现金额
    val withdrawableBalance: MutableLiveData<BalanceEntity>

}
