/*
 * Picks the row composable that matches the sport of one result match (Soccer, Baseball, Tennis or
 * Formula) and passes the same click callback to it.
 */
package com.cyvirix.ui.results

import androidx.compose.runtime.Composable
import com.galneria.data.results.ResultMatchUi

@Composable
fun ResultMatchRow(item: ResultMatchUi, onClick: () -> Unit) {
    when (item) {
        is ResultMatchUi.Soccer -> SoccerMatchRow(item, onClick)
        is ResultMatchUi.Baseball -> BaseballMatchRow(item, onClick)
        is ResultMatchUi.Tennis -> TennisMatchRow(item, onClick)
        is ResultMatchUi.Formula -> FormulaMatchRow(item, onClick)
    }
}
