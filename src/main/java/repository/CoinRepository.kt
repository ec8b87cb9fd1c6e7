package repository

import com.lib.common.Kue
import configs.ServerConfig
import configs.kueOkHttp
import configs.parseBody
import data.CoinInfo

object CoinRepository {

	/**
	 * 用户获得的金币信息
	 */
	fun getCoinInfo(): CoinInfo? {
		// isSynch = true blocks the caller until the response arrives, so call this off the main
		// thread.
		val response = kueOkHttp(Kue.kue).post {
			url = ServerConfig.api.coinInfoUrl()
			isSynch = true
		}
		// Returns null when no response comes back.
		return if (response != null) {
			parseBody(response, CoinInfo::class.java)
		} else null
	}

}
