package com.cyvirix.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.retrofit.HttpProvider
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.questions.core.QuestionsConfig
import com.cyvirix.questions.core.QuestionsManager
import com.cyvirix.questions.core.QuestionsUiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class QuestionsViewModel : ViewModel() {
    private val questionsManager: QuestionsManager = DependencyProvider.provideQuestionsManager()

    private val _uiState = MutableStateFlow<QuestionsUiState>(QuestionsUiState.Idle)
    val uiState: StateFlow<QuestionsUiState> = _uiState.asStateFlow()

    private var fetchJob: Job? = null

    /**
     * Inicia la resolución completa de preguntas para el [config] dado.
     *
     * Lanza en paralelo con [async]:
     * 1. La resolución de las preguntas mediante [QuestionsManager].
     * 2. La resolución del videoAssetId del artículo.
     *
     * @param config      Configuración de las preguntas.
     * @param linkPermanente URL del artículo usada para resolver el videoAssetId.
     */
    fun fetchQuestions(config: QuestionsConfig, linkPermanente: String? = null) {
        // Each call starts a new coroutine and cancels the earlier one, so with overlapping
        // calls only the latest sets the final state.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            _uiState.value = QuestionsUiState.Loading

            // Lanzar ambas operaciones en paralelo
            val questionsDeferred = async {
                questionsManager.resolveQuestions(config)
            }

            // The asset id is best effort: a null or blank link, a failed fetch, or a missing
            // module, promo or media all give null and never fail the questions.
            val videoAssetIdDeferred = async {
                linkPermanente?.takeIf { it.isNotBlank() }
                    ?.let { HttpProvider.suspendFetch(it, AztecaDeportesData::class.java) }
                    ?.getOrNull()
                    ?.modules?.firstOrNull()
                    ?.promos?.firstOrNull()
                    ?.mainMedia?.videoAssetId
            }

            // Esperar ambas
            val questionsResult = questionsDeferred.await()
            // Nothing is published until both finish, so ShowQuestions never appears with an
            // unresolved id.
            val realVideoAssetId = videoAssetIdDeferred.await()

            // Combinar resultado
            _uiState.value = if (questionsResult is QuestionsUiState.ShowQuestions) {
                // Only ShowQuestions takes the id. Any other state from the manager is published
                // unchanged and the id is dropped.
                questionsResult.copy(videoAssetId = realVideoAssetId)
            } else {
                questionsResult
            }
        }
    }

    /**
     * Resetea el estado a [QuestionsUiState.Idle].
     */
    fun resetState() {
        fetchJob?.cancel()
        _uiState.value = QuestionsUiState.Idle
    }
}
