package data

/**
 * A balance reply of the server (IQueryBalanceService).
 */
class BalanceEntity : BaseEntity()
