package dao

/** The event_log table's DAO type, registered by RaltadexDatabase_Impl; nothing queries it yet. */
interface EventLogDao
