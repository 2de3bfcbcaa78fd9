/*
 * Assembles an e-book reader from pluggable collaborators and drives the opening of a book into an
 * Android view. The nested Builder holds a default for every collaborator, and its setters replace
 * them. build() runs the init block, which copies the values into read-only fields and creates the
 * controllers, then calls initReader to apply logging, debug flags and drawing state. Opening
 * needs two events in either order: attachEngineView adds the engine view and waits for its first
 * global layout, and openBook creates the presenter; each marks the view with a tag, and the book
 * opens only once both tags are set.
 */
package com.ixlefen.reader.framework

import android.content.Context
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.annotation.MainThread

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.engine.common.IFileProcessor
import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider
import com.ixlefen.reader.engine.sdk.ReadEngineConstants
import com.ixlefen.reader.framework.callback.IBookMarkLineManager
import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener
import com.ixlefen.reader.framework.callback.IOnPageChangeListener
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.reader.framework.callback.ISpecialPageExListener
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener
import com.ixlefen.reader.framework.callback.impl.DefOnContentPagePrepareListenerImpl
import com.ixlefen.reader.framework.callback.impl.DefaultBookMarkLineManager
import com.ixlefen.reader.framework.callback.impl.DefaultOnPageChangeListener
import com.ixlefen.reader.framework.callback.impl.DefaultPageFormatInterceptor
import com.ixlefen.reader.framework.config.ReaderSetting
import com.ixlefen.reader.framework.constants.YWReaderConstants
import com.ixlefen.reader.framework.contract.IReaderContract
import com.ixlefen.reader.framework.controller.BasePresenter
import com.ixlefen.reader.framework.controller.DefaultPresenterFactory
import com.ixlefen.reader.framework.controller.event.IGestureInterceptor
import com.ixlefen.reader.framework.controller.event.impl.AbsParaEndSignatureClickInterceptor
import com.ixlefen.reader.framework.controller.event.impl.epub.IRichTextTagActionListener
import com.ixlefen.reader.framework.controller.para.IParaEndSignatureManager
import com.ixlefen.reader.framework.controller.para.ParaEndSignatureController
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.init.DefaultParaEndSignatureManager
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.manager.OnOpenBookListener
import com.ixlefen.reader.framework.manager.impl.DefLineClickInterceptor
import com.ixlefen.reader.framework.manager.impl.DefaultChapterManager
import com.ixlefen.reader.framework.manager.impl.DefaultFileProcessor
import com.ixlefen.reader.framework.manager.impl.DefaultOnlineFileProvider
import com.ixlefen.reader.framework.manager.impl.DefaultPageBuilder
import com.ixlefen.reader.framework.manager.impl.DefaultReaderConfig
import com.ixlefen.reader.framework.manager.impl.DefaultSpecialPageExListener
import com.ixlefen.reader.framework.mark.draw.ISelectionContext
import com.ixlefen.reader.framework.mark.draw.SimpleSelectionContext
import com.ixlefen.reader.framework.setting.DefReadLineInfoSettingProvider
import com.ixlefen.reader.framework.setting.DefaultGestureConfiguration
import com.ixlefen.reader.framework.setting.IClickRegionTypeDecider
import com.ixlefen.reader.framework.setting.IGestureConfiguration
import com.ixlefen.reader.framework.setting.IPageBuilder
import com.ixlefen.reader.framework.setting.IReadLineInfoSettingProvider
import com.ixlefen.reader.framework.setting.IReaderConfig
import com.ixlefen.reader.framework.setting.ITurnPageConfiguration
import com.ixlefen.reader.framework.style.ReaderStyle
import com.ixlefen.reader.framework.utils.DefaultClickRegionTypeDecider
import com.ixlefen.reader.framework.utils.log.DefaultLog
import com.ixlefen.reader.framework.utils.log.ILog
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.reader.framework.view.SuperEngineView
import com.ixlefen.reader.framework.view.pageflip.DefaultTurnPageConfiguration

import format.txt.layout.IChapterTitleMatcher
import format.txt.layout.format.DefChapterTitleMatcher

import java.util.ArrayList
import java.util.Collections

class YWBookReader(builder: Builder) {
    /**
     * 阅读书的基础信息
     */
    var bookInfo: YWReadBookInfo? = null
        private set

    val context: Context
    val fileProcessor: IFileProcessor
    val chapterManager: IChapterManager
    val pageBuilder: IPageBuilder
    val bookMarkLineManager: IBookMarkLineManager
    val readLineInfoSettingProvider: IReadLineInfoSettingProvider
    val readerConfig: IReaderConfig
    val clickRegionTypeDecider: IClickRegionTypeDecider
    val turnPageConfiguration: ITurnPageConfiguration
    val gestureConfiguration: IGestureConfiguration
    /**
     * Kept private because the reader itself hands it to every presenter it creates and notifies
     * it with the current chapter id in release.
     */
    private val pageFormatInterceptor: IPageFormatInterceptor
    val lineClickInterceptors: List<IGestureInterceptor>
    /**
     * Read only inside openBook, which builds a fresh paragraph-end signature controller from it
     * for each opened book.
     */
    private val paraEndSignatureManager: IParaEndSignatureManager
    val specialPageExListener: ISpecialPageExListener
    val selectionContext: ISelectionContext
    val pageChangeListener: IOnPageChangeListener
    val richTextTagActionListener: IRichTextTagActionListener?
    val pageGenerationEventListenerFactory: NormalPageGenerationEventListener.Factory
    val onlineFileProvider: IOnlineFileProvider
    private val log: ILog

    val chapterTitleMatcher: IChapterTitleMatcher
    val readerStyle: ReaderStyle
    val readerSetting: ReaderSetting
    val contentPagePrepareListener: IOnContentPagePrepareListener
    /**
     * Together with openBookPosition, this is stored in a field because openBookIfReady may run
     * later from the layout callback, after openBook has returned.
     */
    private var openBookListener: OnOpenBookListener? = null
    private var openBookPosition: QTextPosition? = null
    /**
     * Replaced on every open call; release destroys it but does not set the field back to null.
     */
    private var presenter: BasePresenter? = null
    /**
     * Created by attachEngineView; openBook throws while this is still null.
     */
    private var engineView: SuperEngineView? = null
    /**
     * An event is not replayed, so a listener added after attachEngineView or openBook misses what
     * already happened.
     */
    private val attachListeners: ArrayList<AttachListener>

    /**
     * 阅读相关
     */
    val readController: ReadController

    /**
     * 阅读进度相关
     */
    val progressController: ProgressController

    /**
     * 阅读器视图相关
     */
    val viewController: ViewController

    /**
     * 阅读器浮层相关
     */
    val floatingController: FloatingController

    /**
     * 样式设置相关
     */
    val styleController: StyleController

    /**
     * 书籍相关
     */
    val bookController: BookController
    val drawStateManager: DrawStateManager
    val legacyController: LegacyController
    /**
     * 是否在构建时初始化
     */
    var isInitialized: Boolean
        private set

    /**
     * True once either open method has created a presenter; nothing in this class sets it back to
     * false, not even release.
     */
    val isBookLoaded: Boolean
        get() = presenter != null

    /**
     * Called once from Builder.build, right after construction, with the builder's initOnBuild
     * flag. With r false, the config-driven debug flags, the layout multiplier and the line
     * settings are skipped and isInitialized ends up false, but the draw state manager is still
     * initialized.
     */
    private fun initReader(r: Boolean) {
        // Installed first so the debug line below and every later Logger call go through the ILog
        // given to the builder.
        Logger.setLogger(log)
        Logger.debug(TAG, "EINGINE_Build_VERSION_NAME = 1.10.0-xx-12,ENGINE_Build_VERSION = cf0c4b04c,")
        isInitialized = r
        if (r) {
            val config = this.readerConfig
            // YWReaderDebug is shared state, so the reader built most recently sets this flag for
            // everything that reads it.
            YWReaderDebug.enabled = config.isDebug()
            YWReaderDebug.crashReportEnable = config.isNightMode()
            // Copies the value just stored into the engine constants, so the engine and the
            // framework read the same crash-report flag.
            ReadEngineConstants.crashReportEnabled = YWReaderDebug.crashReportEnable
            // styleController already exists here because the init block finished before build()
            // called initReader.
            styleController.setLayoutMultiplier(readerStyle.getLayoutMultiplier())
        }
        // Runs whatever r is, so a reader built with initOnBuild false still has a drawing state.
        drawStateManager.initialize(context, readerSetting, readerStyle)
        // Tests the field set from r above, so this follows the same flag; the provider receives
        // the manager it will configure.
        if (isInitialized) {
            val manager = drawStateManager
            manager.setLineSettings(readLineInfoSettingProvider.createSettings(manager))
        }
    }

    /**
     * Gate shared by openBook and the layout callback. For example, openBook runs before the first
     * layout: openbook_key is 1 but layouted_key is unset, so it returns. The later onGlobalLayout
     * sets layouted_key and calls here again, and now the book opens. If layout came first, the
     * call from openBook opens at once.
     */
    private fun openBookIfReady(view: SuperEngineView) {
        val openFlag = view.getTag(R.string.openbook_key)
        val layoutFlag = view.getTag(R.string.layouted_key)
        // A missing tag reads as null, so it fails the is checks just like a tag of another type
        // or another value; any of these returns without opening.
        if (!(
                openFlag is Int &&
                    openFlag == 0x1 &&
                    layoutFlag is Int &&
                    layoutFlag == 0x1
            )
        ) {
            return
        }
        // openBookPosition is assigned in openBook before openbook_key is set. A null position
        // opens at an empty position (a local book's start).
        presenter?.openBook(openBookListener, openBookPosition ?: QTextPosition())
    }

    private fun dispatchPresenterAttached(presenter: BasePresenter) {
        for (attachListener in attachListeners) {
            attachListener.onPresenterAttached(presenter)
        }
    }

    private fun dispatchViewAttached(view: SuperEngineView) {
        for (attachListener in attachListeners) {
            attachListener.onEngineViewAttached(view)
        }
    }

    /**
     * 释放
     */
    fun release() {
        // Must run on the main thread. Does nothing to the engine view or the attach listeners
        // beyond stopping auto reading.
        BaseBookReaderController.assertMainThread()
        // The interceptor is told the current chapter id before the presenter is destroyed; with
        // no book opened, it receives null and the destroy call below is skipped.
        this.pageFormatInterceptor.onRelease(this.presenter?.getChapterId2())
        this.presenter?.destroy()
        this.engineView?.stopAutoRead()
    }

    @MainThread
    fun openBook(
        bookInfo: YWReadBookInfo,
        pos: QTextPosition?,
        openBookListener: OnOpenBookListener?
    ) {
        BaseBookReaderController.assertMainThread()
        // attachEngineView must come first; otherwise this throws before any presenter is created,
        // and the previous presenter stays in the field.
        val engineView = this.engineView ?: throw IllegalStateException("打开书之前必须调用 attachEngineView")
        Logger.debug(TAG, "openBookAndJump()," + "bookInfo:" + bookInfo + " " + pos)
        // Each call creates a new presenter, bound to this reader, the engine view and the private
        // format interceptor, and replaces the field with it.
        val presenter = DefaultPresenterFactory().createPresenter(
            bookInfo,
            this,
            engineView,
            this.pageFormatInterceptor
        )
        this.presenter = presenter
        // One signature controller per opened book, wired below into three places: matching click
        // interceptors, the engine view, and the presenter as its para-end operator.
        val signatureController = ParaEndSignatureController(
            this.paraEndSignatureManager,
            presenter,
            bookInfo
        )
        // Only interceptors of that abstract type receive the updater; the others in the list are
        // left as they are.
        this.lineClickInterceptors.forEach {
            if (it is AbsParaEndSignatureClickInterceptor) {
                it.setSignatureUpdater(signatureController)
            }
        }
        engineView.setParaEndSignatureController(signatureController)
        presenter!!.setParaEndOperator(signatureController)
        // Position and listener are stored before the openbook tag is set, because openBookIfReady
        // reads them from the fields, possibly during this same call.
        openBookPosition = pos
        // Attach listeners see the new presenter before it opens the book, so they can hook into
        // it first.
        dispatchPresenterAttached(presenter)
        this.openBookListener = openBookListener
        // The tag stays on the view; on a view that is already laid out, a later openBook passes
        // the gate at once.
        engineView.setTag(R.string.openbook_key, 0x1)
        openBookIfReady(engineView)
        this.bookInfo = bookInfo
    }

    /**
     * Opens against any IReaderContract.View rather than the engine view. No attached engine view
     * is needed, there is no layout gate, no open listener and no paragraph-end signature
     * controller, and the presenter opens at pos straight away.
     */
    @MainThread
    fun openBookWithView(
        bookInfo: YWReadBookInfo,
        pos: QTextPosition,
        iView: IReaderContract.View,
        ) {
        BaseBookReaderController.assertMainThread()
        val presenter = DefaultPresenterFactory().createPresenter(
            bookInfo,
            this,
            iView,
            this.pageFormatInterceptor,
            )
        this.presenter = presenter
        dispatchPresenterAttached(presenter!!)
        this.presenter?.openBook(null, pos)
        this.bookInfo = bookInfo
    }

    /**
     * 添加阅读器附加事件
     */
    fun addAttachListener(attachListener: AttachListener) {
        // No duplicate check: a listener added twice is called twice for each event.
        attachListeners.add(attachListener)
    }

    /**
     * Must run on the main thread. Creates a new engine view inside the parent at the given index,
     * replaces the reference to any earlier one, and notifies the attach listeners before the
     * first layout.
     */
    fun attachEngineView(
        engineViewParent: ViewGroup, engineViewIndex: Int,
        layoutParams: ViewGroup.LayoutParams
    ) {
        BaseBookReaderController.assertMainThread()
        engineView = SuperEngineView(engineViewParent.context, this)
        engineViewParent.addView(engineView, engineViewIndex, layoutParams)
        dispatchViewAttached(engineView!!)
        // The listener removes itself on its first callback, so it runs once per attach; it marks
        // the view as laid out and tries to open. For example, if openBook already set
        // openbook_key, the book opens right after this first layout.
        engineView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                engineView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                engineView!!.setTag(R.string.layouted_key, 0x1)
                openBookIfReady(engineView!!)
            }
        })
    }

    /**
     * Every field starts with a default, so a Context alone is enough to build. Setters overwrite
     * a value and return this for chaining, and the getters are what the reader's init block
     * reads.
     */
    class Builder(private val context: Context) {
        private var debugEnabled = false
        private var fileProcessor: IFileProcessor = DefaultFileProcessor()
        private var chapterManager: IChapterManager = DefaultChapterManager()
        private var bookMarkLineManager: IBookMarkLineManager = DefaultBookMarkLineManager()
        private var readLineInfoSettingProvider: IReadLineInfoSettingProvider =
            DefReadLineInfoSettingProvider()
        private var readerConfig: IReaderConfig = DefaultReaderConfig(context)
        /**
         * Null means the caller set nothing; the reader puts DefaultClickRegionTypeDecider in its
         * place at construction.
         */
        private var clickRegionTypeDecider: IClickRegionTypeDecider? = null
        private var pageBuilder: IPageBuilder = DefaultPageBuilder()
        private var turnPageConfiguration: ITurnPageConfiguration = DefaultTurnPageConfiguration()
        private var gestureConfiguration: IGestureConfiguration = DefaultGestureConfiguration()
        private var pageFormatInterceptor: IPageFormatInterceptor = DefaultPageFormatInterceptor()
        /**
         * The default list holds one interceptor; setLineClickInterceptors replaces the whole list
         * instead of appending to it.
         */
        private var lineClickInterceptors: List<IGestureInterceptor> = listOf(
            DefLineClickInterceptor())
        private var paraEndSignatureManager: IParaEndSignatureManager = DefaultParaEndSignatureManager(context)
        private var specialPageExListener: ISpecialPageExListener = DefaultSpecialPageExListener()
        private var richTextTagActionListener: IRichTextTagActionListener? = null
        private var pageChangeListener: IOnPageChangeListener = DefaultOnPageChangeListener()
        private var selectionContext: ISelectionContext = SimpleSelectionContext(context)
        private var pageGenerationEventListenerFactory: NormalPageGenerationEventListener.Factory =
            NormalPageGenerationEventListener.factory(NormalPageGenerationEventListener.NONE)
        /**
         * Passed by build() to initReader; false skips the config-driven debug flags, the layout
         * multiplier and the line settings.
         */
        private var initOnBuild = true
        private var onlineFileProvider: IOnlineFileProvider = DefaultOnlineFileProvider()
        private var log: ILog = DefaultLog()

        private var chapterTitleMatcher: IChapterTitleMatcher = DefChapterTitleMatcher()
        private var contentPagePrepareListener: IOnContentPagePrepareListener = DefOnContentPagePrepareListenerImpl()
        fun setFileProcessor(fileProcessor: IFileProcessor): Builder {
            this.fileProcessor = fileProcessor
            return this
        }

        fun setChapterManager(chapterManager: IChapterManager): Builder {
            this.chapterManager = chapterManager
            return this
        }

        fun setBookMarkLineManager(bookMarkLineManager: IBookMarkLineManager): Builder {
            this.bookMarkLineManager = bookMarkLineManager
            return this
        }

        fun setReadLineInfoProvider(lindInfoSettingProvider: IReadLineInfoSettingProvider): Builder {
            readLineInfoSettingProvider = lindInfoSettingProvider
            return this
        }

        fun setReaderConfig(readerConfig: IReaderConfig): Builder {
            this.readerConfig = readerConfig
            return this
        }

        /**
         *
         * @param listener 点击事件监听，包括上一页、下一页以及菜单等事件
         */
        fun setClickRegionTypeDecider(listener: IClickRegionTypeDecider): Builder {
            clickRegionTypeDecider = listener
            return this
        }

        fun setPageBuilder(pageBuilder: IPageBuilder): Builder {
            this.pageBuilder = pageBuilder
            return this
        }

        fun setTurnPageConfiguration(turnPageConfiguration: ITurnPageConfiguration): Builder {
            this.turnPageConfiguration = turnPageConfiguration
            return this
        }

        fun getTurnPageConfiguration(): ITurnPageConfiguration {
            return turnPageConfiguration
        }

        fun setPageFormatInterceptor(formatListenerItem: IPageFormatInterceptor): Builder {
            this.pageFormatInterceptor = formatListenerItem
            return this
        }

        fun setLineClickInterceptors(lineClickInterceptors: List<IGestureInterceptor>): Builder {
            this.lineClickInterceptors = lineClickInterceptors
            return this
        }

        fun setParaEndSignatureManager(paraEndSignatureManager: IParaEndSignatureManager):
            Builder {
            this.paraEndSignatureManager = paraEndSignatureManager
            return this
        }

        fun getRichTextTagActionListener(): IRichTextTagActionListener? {
            return richTextTagActionListener
        }

        fun setSpecialPageExListener(specialPageExListener: ISpecialPageExListener): Builder {
            this.specialPageExListener = specialPageExListener
            return this
        }

        fun getSpecialPageExListener(): ISpecialPageExListener {
            return specialPageExListener
        }

        fun setPageChangeListener(pageChangeListener: IOnPageChangeListener): Builder {
            this.pageChangeListener = pageChangeListener
            return this
        }

        fun setSelectionContext(selectionContext: ISelectionContext): Builder {
            this.selectionContext = selectionContext
            return this
        }

        /**
         * The listener is wrapped into a factory, and only that factory reaches the reader.
         */
        fun setPageGenerationEventListener(pageGenerationEventListener: NormalPageGenerationEventListener): Builder {
            pageGenerationEventListenerFactory =
                NormalPageGenerationEventListener.factory(pageGenerationEventListener)
            return this
        }

        fun setInitOnBuild(r: Boolean): Builder {
            initOnBuild = r
            return this
        }

        fun setOnlineFileProvider(onlineFileProvider: IOnlineFileProvider): Builder {
            this.onlineFileProvider = onlineFileProvider
            return this
        }

        fun setLog(logImpl: ILog): Builder {
            log = logImpl
            return this
        }

        fun setContentPagePrepareListener(onContentPagePrepareListener: IOnContentPagePrepareListener): Builder {
            contentPagePrepareListener = onContentPagePrepareListener
            return this
        }

        /**
         * The init block runs during construction, then initReader runs with initOnBuild. Each
         * call returns a new reader, and readers built from the same builder share its
         * collaborator instances.
         */
        fun build(): YWBookReader {
            val bookReader = YWBookReader(this)
            bookReader.initReader(initOnBuild)
            return bookReader
        }

        fun getReaderConfig(): IReaderConfig {
            return readerConfig
        }

        fun getReadLineInfoSettingProvider(): IReadLineInfoSettingProvider {
            return readLineInfoSettingProvider
        }

        fun getClickRegionTypeDecider(): IClickRegionTypeDecider? {
            return clickRegionTypeDecider
        }

        fun getContentPagePrepareListener(): IOnContentPagePrepareListener {
            return contentPagePrepareListener
        }

        fun getContext(): Context {
            return context
        }

        fun isDebugMode(): Boolean {
            return debugEnabled
        }

        fun getFileProcessor(): IFileProcessor {
            return fileProcessor
        }

        fun getChapterManager(): IChapterManager {
            return chapterManager
        }

        fun getBookMarkLineManager(): IBookMarkLineManager {
            return bookMarkLineManager
        }

        fun getPageBuilder(): IPageBuilder {
            return pageBuilder
        }

        fun getGestureConfiguration(): IGestureConfiguration {
            return gestureConfiguration
        }

        fun getPageFormatInterceptor(): IPageFormatInterceptor {
            return pageFormatInterceptor
        }

        fun getLineClickInterceptors(): List<IGestureInterceptor> {
            return lineClickInterceptors
        }

        fun getParaEndSignatureManager(): IParaEndSignatureManager {
            return paraEndSignatureManager
        }

        fun getPageChangeListener(): IOnPageChangeListener {
            return pageChangeListener
        }

        fun getSelectionContext(): ISelectionContext {
            return selectionContext
        }

        fun getPageGenerationEventListenerFactory(): NormalPageGenerationEventListener.Factory {
            return pageGenerationEventListenerFactory
        }

        fun getOnlineFileProvider(): IOnlineFileProvider {
            return onlineFileProvider
        }

        fun getLog(): ILog {
            return log
        }

        fun getChapterTitleMatcher(): IChapterTitleMatcher {
            return chapterTitleMatcher
        }
    }

    /**
     * Called synchronously on the main thread: onEngineViewAttached right after the view is added
     * to its parent, and onPresenterAttached after either open method creates a presenter and
     * before that presenter opens the book.
     */
    interface AttachListener {
        fun onEngineViewAttached(engineView: SuperEngineView)
        fun onPresenterAttached(presenter: BasePresenter)
    }

    companion object {
        private const val TAG = "YWBookReader"
    }

    /**
     * Runs during construction, before build() calls initReader. It installs the crash facade with
     * the application context, copies every builder value into the read-only fields and creates
     * the controllers.
     */
    init {
        ReaderFrameworkCrashFacade.install(builder.getContext().applicationContext)
        YWReaderConstants.debugEnabled = builder.isDebugMode()
        context = builder.getContext()
        fileProcessor = builder.getFileProcessor()
        chapterManager = builder.getChapterManager()
        pageBuilder = builder.getPageBuilder()
        bookMarkLineManager = builder.getBookMarkLineManager()
        readLineInfoSettingProvider = builder.getReadLineInfoSettingProvider()
        readerConfig = builder.getReaderConfig()
        // A null decider from the builder is replaced here, so the reader's field is never null.
        clickRegionTypeDecider = builder.getClickRegionTypeDecider() ?: DefaultClickRegionTypeDecider()
        turnPageConfiguration = builder.getTurnPageConfiguration()
        gestureConfiguration = builder.getGestureConfiguration()
        pageFormatInterceptor = builder.getPageFormatInterceptor()
        // Wrapped as read-only, so the list cannot be changed through the reader's field.
        lineClickInterceptors = Collections.unmodifiableList(builder.getLineClickInterceptors())
        paraEndSignatureManager = builder.getParaEndSignatureManager()
        specialPageExListener = builder.getSpecialPageExListener()
        selectionContext = builder.getSelectionContext()
        pageChangeListener = builder.getPageChangeListener()
        richTextTagActionListener = builder.getRichTextTagActionListener()
        pageGenerationEventListenerFactory = builder.getPageGenerationEventListenerFactory()
        onlineFileProvider = builder.getOnlineFileProvider()
        log = builder.getLog()
        chapterTitleMatcher = builder.getChapterTitleMatcher()
        // Style and setting are both built from the same reader config the builder holds.
        readerStyle = ReaderStyle(builder.getReaderConfig())
        readerSetting = ReaderSetting(builder.getReaderConfig())
        contentPagePrepareListener = builder.getContentPagePrepareListener()
        attachListeners = ArrayList()
        // Each controller receives this reader while init is still running; drawStateManager,
        // legacyController and isInitialized are assigned only after these constructors have run.
        readController = ReadController(this)
        progressController = ProgressController(this)
        viewController = ViewController(this)
        floatingController = FloatingController(this)
        styleController = StyleController(this)
        bookController = BookController(this)
        drawStateManager = DrawStateManager()
        legacyController = LegacyController(this)
        // Provisional: build() calls initReader right after, which overwrites this with
        // initOnBuild, so a reader built with setInitOnBuild(false) reports false.
        isInitialized = true
    }
}
