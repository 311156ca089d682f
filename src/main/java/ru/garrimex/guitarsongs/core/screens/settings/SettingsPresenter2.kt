/*
 * Drives the settings screen: a registered SettingsAccountView is filled with the current
 * language, theme, text size, chord placement, instrument and notation. isFeatureAvailable asks
 * that view to open a picker or text input under a string tag. select then stores the dialog
 * carrying that tag in its field and attaches this presenter as its listener. onPickProgress
 * matches the reporting dialog to a field, turns the index into an option and saves it, and
 * onInputSubmitted clamps and saves the size. clearDialogs unhooks every stored dialog when any
 * dialog starts or the view detaches.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import org.koin.core.component.inject
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.AccordsLabelPosition
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerListener
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputView
import ru.garrimex.guitarsongs.core.utils.GraphicsCache
import ru.garrimex.guitarsongs.core.utils.designLabel
import ru.garrimex.guitarsongs.core.utils.instrumentLabel
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.guitarsongs.core.utils.notationLabel
import ru.garrimex.guitarsongs.core.utils.textPlacementLabel
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.platform.showToast
import kotlin.math.max
import kotlin.math.min

class  SettingsPresenter2(
    scope: Scope
) : CompositePresenter(scope), SettingsPresenter, TextInputHandler, PickerListener {

    /**
     * Минимальный размер текста песни
     */
    private val MIN_SIZE = 8

    /**
     * Set only when a SettingsAccountView is registered, and cleared again in detachView, so
     * every use goes through a null check.
     */
    private var view: SettingsAccountView? = null
    /**
     * Injected through Koin; its only use here is release after a theme pick.
     */
    private val toolsService: GraphicsCache by inject()

    /**
     * Текущие диалоги
     */
    private var languageDialog: PickerDialogView? = null
    private var designDialog: PickerDialogView? = null
    /**
     * Holds the text size input opened under tag VSP.ITSDT; it gets an input handler rather than a
     * picker listener.
     */
    private var sizeDialog: TextInputView? = null

    // Диалоги остальных параметров
    private var accordsDialog: PickerDialogView? = null
    private var instrumentDialog: PickerDialogView? = null
    private var notationDialog: PickerDialogView? = null

    /**
     * Параметры
     */
    // Списки вариантов параметров
    private val designOptions by lazyValue { createDesignOptions() }
    /**
     * Each option list fixes the order of the labels shown in its picker, and onPickProgress reads
     * the chosen index back from the same list, so the two must stay in step.
     */
    private val accordsLayoutOptions by lazyValue { createAccordsLayoutOptions() }
    private val instrumentOptions by lazyValue { createInstrumentOptions() }
    private val notationOptions by lazyValue { createNotationOptions() }

    init {
        // Only a SettingsAccountView is claimed: it is stored and filled, and the handler returns
        // true; any other view type gets false and is left untouched.
        registerViewHandler { view ->
            when(view) {
                is SettingsAccountView -> {
                    this.view = view
                    // Each setter carries one setting: setHint the language name, setValue the
                    // theme label, setTitleText the size, setSummary the chord placement,
                    // setNameError the instrument and setDescription the notation; the pick and
                    // input callbacks reuse these setters.
                    view.setHint(LanguageCatalog.getNameById(repository.appLanguage))
                    val design = repository.appTheme
                    view.setValue(resources.designLabel(design))
                    view.setFlag(design == AppTheme.Wood)
                    view.setTitleText(repository.songTextSize.toString())
                    view.setSummary(resources.textPlacementLabel(repository.showAccordsLayout))
                    view.setNameError(resources.instrumentLabel(repository.getInstrument()))
                    view.setDescription(resources.notationLabel(repository.userNotation))
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Доступные языки приложения
     */
    private val languageLabels: List<String> = LanguageCatalog.names
    /**
     * These are parallel lists: the picker shows languageLabels and returns an index that is
     * looked up in languageCodes, so position i in each must name the same language.
     */
    private val languageCodes: List<String> = LanguageCatalog.ids

    private fun createDesignOptions(): List<AppTheme> {
        val options = listOf<AppTheme>(AppTheme.Wood, AppTheme.Black, AppTheme.White, AppTheme.Eink)
        return options
    }
    private fun createAccordsLayoutOptions(): List<AccordsLabelPosition> = listOf(
        AccordsLabelPosition.EAboveText,
        AccordsLabelPosition.EBelowText,
        AccordsLabelPosition.EHide
    )

    private fun createInstrumentOptions(): List<InstrumentType> = listOf(
        InstrumentType.EAcousticGuitar,
        InstrumentType.ERussianGuitarNikitin,
        InstrumentType.EGuitalele,
        InstrumentType.EUkulele,
        InstrumentType.EBalalaikaEEA,
        InstrumentType.EBalalaikaCEG,
        InstrumentType.EBalalaikaDFdA
    )

    private fun createNotationOptions(): List<SongLanguage> = listOf(
        SongLanguage.EDefault,
        SongLanguage.EGerman,
        SongLanguage.ESpanish,
        SongLanguage.EPolish,
        SongLanguage.EPro
    )


    /**
     * Закрытие диалогов
     */
    private fun clearDialogs() {
        // Each listener or handler is unset before its reference is dropped, so a dialog that is
        // no longer tracked cannot call back into this presenter.
        sizeDialog?.setInputHandler(null)
        sizeDialog = null
        languageDialog?.setPickerListener(null)
        languageDialog = null
        designDialog?.setPickerListener(null)
        designDialog = null

        accordsDialog?.setPickerListener(null)
        accordsDialog = null
        instrumentDialog?.setPickerListener(null)
        instrumentDialog = null
        notationDialog?.setPickerListener(null)
        notationDialog = null
    }


    override fun onInputStarted(dialog: TextInputView) = clearDialogs()

    /**
     * Starting either kind of dialog clears all six stored dialogs, including the one that reports
     * the start.
     */
    override fun onPickStart(dialog: PickerDialogView) = clearDialogs()

    override fun onPickEnd(dialog: PickerDialogView) = Unit



    /**
     * Each handled action asks the view to open a dialog and returns true even when view is null
     * and nothing opens; every other action goes to the parent presenter.
     */
    override fun isFeatureAvailable(action: MenuAction): Boolean {
        when (action) {
            MenuAction.ChooseLanguage -> {
                // indexOf gives -1 when the stored code is not in the list, and that -1 is passed
                // on as the current selection.
                val currentIndex = languageCodes.indexOf(repository.appLanguage)
                view?.showSongsDialog("VSP.CALDT", resources.getLanguagesTitle(), languageLabels, currentIndex, null)
                return true
            }
            MenuAction.ChooseDesign -> {
                val currentIndex = designOptions.indexOf(repository.appTheme)
                view?.let { view ->
                    val labels = designOptions.map { design -> resources.designLabel(design) }
                    view.showSongsDialog("VSP.CDDT", resources.getDesignTitle(), labels, currentIndex, null)
                }
                return true
            }
            MenuAction.SongSize -> {
                // Opens a numeric text input prefilled with the current size.
                view?.showTagsDialog(
                    "VSP.ITSDT",
                    resources.getSongTextSizeTitle(),
                    setOf(InputKind.CLASS_NUMBER, InputKind.TEXT_FLAG_CAP_WORDS),
                    repository.songTextSize.toString()
                )
                return true
            }
            MenuAction.ShowAccordsLayouts -> {
                val currentIndex = accordsLayoutOptions.indexOf(repository.showAccordsLayout)
                view?.let { view ->
                    val labels = accordsLayoutOptions.map { design -> resources.textPlacementLabel(design) }
                    view.showSongsDialog("VSP.CSALDT", resources.getAccordsTitle(), labels, currentIndex, null)
                }
                return true
            }
            MenuAction.ChooseInstrument -> {
                val currentIndex = instrumentOptions.indexOf(repository.getInstrument())
                view?.let { view ->
                    val labels = instrumentOptions.map { design -> resources.instrumentLabel(design) }
                    view.showSongsDialog("VSP.CIDT", resources.getInstrumentTitle(), labels, currentIndex, null)
                }
                return true
            }
            MenuAction.ChooseNotation -> {
                val currentIndex = notationOptions.indexOf(repository.userNotation)
                view?.let { view ->
                    val labels = notationOptions.map { design -> resources.notationLabel(design) }
                    view.showSongsDialog("VSP.CUNDT", resources.getNotationTitle(), labels, currentIndex, null)
                }
                return true
            }

            else -> return super.isFeatureAvailable(action)
        }
    }

    override fun getItems(): List<String> {
        // These are the six dialog tags used by isFeatureAvailable and select, so a tag changed in
        // one place must change in all three.
        return listOf("VSP.CALDT", "VSP.CDDT", "VSP.ITSDT",  "VSP.CSALDT", "VSP.CIDT", "VSP.CUNDT")
    }

    override fun isEmpty2(): Boolean {
        // True while any of the six dialogs is stored; otherwise the result is whatever the parent
        // returns.
        return languageDialog != null || designDialog != null ||
                instrumentDialog != null || accordsDialog != null || notationDialog != null ||
                sizeDialog != null || super.isEmpty2()
    }

    override fun detachView() {
        // After the parent detaches, view is dropped so later callbacks skip their view updates,
        // and then all dialogs are unhooked.
        super.detachView()
        view = null
        clearDialogs()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        // A picker with an unknown tag still gets this presenter as its listener but is stored in
        // no field, so its picks match no branch in onPickProgress; a text input is accepted only
        // under VSP.ITSDT.
        when (dialogView) {
            is PickerDialogView -> {
                when(tag) {
                    "VSP.CSALDT" -> accordsDialog = dialogView
                    "VSP.CDDT" -> designDialog = dialogView
                    "VSP.CIDT" -> instrumentDialog = dialogView
                    "VSP.CALDT" -> languageDialog = dialogView
                    "VSP.CUNDT" -> notationDialog = dialogView

                    else -> { }
                }
                dialogView.setPickerListener(this)
            }
            is TextInputView -> {
                when (tag) {
                    "VSP.ITSDT" -> {
                        sizeDialog = dialogView
                        dialogView.setInputHandler(this)
                    }
                }
            }
        }
    }

    override fun onInputSubmitted(dialog: TextInputView, text: String) {
        // Text that does not parse as an Int, including a number beyond Int range, counts as 0 and
        // is then raised to MIN_SIZE.
        val inputValue = try {
            text.toInt()
        } catch (e: Exception) {
            0
        }
        //Вписываем нужное значение в допустимые пределы
        val finalValue = min(repository.maxTextSize, max(MIN_SIZE, inputValue))

        // Example: input 3 becomes max(8, 3) = 8; input 200 with a maxTextSize of 40 becomes
        // min(40, 200) = 40; input 12 within range is kept.
        repository.songTextSize = finalValue
        view?.setTitleText(finalValue.toString())
    }

    /**
     * The dialog is compared by equality with each stored field in turn, and a dialog equal to
     * none is ignored; index must be a valid position in the matching option list, or the lookup
     * throws.
     */
    override fun onPickProgress(dialog: PickerDialogView, index: Int) {
        when (dialog) {
            languageDialog -> {
                val langCode = languageCodes[index]
                repository.appLanguage = langCode
                // After a language change the settings object is reset and the view shows progress
                // instead of updating a label.
                settings.reset()
                view?.let { view ->
                    view.showProgress()
                }
            }
            designDialog -> {
                val design = designOptions[index]
                repository.appTheme = design
                // A theme change releases the graphics cache and shows progress, again without
                // updating the theme label here.
                toolsService.release()
                view?.let { view ->
                    view.showProgress()
                }
            }

            accordsDialog -> {
                val c = accordsLayoutOptions[index]
                repository.showAccordsLayout = c
                // Chord placement, instrument and notation are saved and their labels refreshed at
                // once, with no progress display.
                view?.setSummary(resources.textPlacementLabel(c))
            }
            instrumentDialog -> {
                val i = instrumentOptions[index]
                repository.setInstrument(i)
                view?.setNameError(resources.instrumentLabel(i))
            }
            notationDialog -> {
                val n = notationOptions[index]
                // Pro notation needs the FullPro purchase: without it a toast is shown, and the
                // repository and label keep the previous notation.
                if (n == SongLanguage.EPro && !filesInteractor.isAvailableFor(PurchaseFeature.FullPro)) {
                    view?.showToast(resources.getProRequiredMessage())
                } else {
                    repository.userNotation = n
                    view?.setDescription(resources.notationLabel(n))
                }
            }

        }
    }
}
