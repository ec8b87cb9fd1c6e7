package data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Zero id on insert lets Room generate the key for this table.
 */
@Entity(tableName = "big_data_report")
data class BigDataReportEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,

    var act: String = "",
    var code: String = ""
)
