package dao

/** The route_history table's DAO type, registered by RaltadexDatabase_Impl; nothing queries it yet. */
interface RouteHistoryDao
