/*
 * Runs the home screen where a traveller picks an origin city, a destination city and a journey
 * date, then opens the route list. Every visible choice is kept in fields and mirrored to
 * ModelPreferencesManager, and init reloads it on create and on resume. City data comes from one
 * of two requests, chosen by searchAutocomplete. Each request goes through ApiRepo, whose answer
 * comes back to success; success matches the request string stored beforehand and builds the
 * origin and destination lists. A deals request always follows a successful city request. The
 * carousel, the recent searches, the chat popup, the hire buttons and the logo and colour theme
 * are set up from AppData and stored preferences.
 */
package com.pelvemex.mba.tsoperator.activity.ui.home

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.activity.CityActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.PackageBooking
import com.pelvemex.mba.tsoperator.activity.ZoomImageActivity
import com.pelvemex.mba.tsoperator.adapter.OffersAdapter
import com.pelvemex.mba.tsoperator.adapter.RecentSearchAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.app_data.AppData.Companion.isGeneralLogin
import com.pelvemex.mba.tsoperator.app_data.AppData.Companion.recentSearches
import com.pelvemex.mba.tsoperator.app_data.AppData.Companion.isWhatsappChatEnabled
import com.pelvemex.mba.tsoperator.app_data.AppData.Companion.offerPages
import com.pelvemex.mba.tsoperator.app_data.AppData.Companion.recentSearch
import com.pelvemex.mba.tsoperator.app_data.AppData.Companion.searchAutocomplete
import com.pelvemex.mba.tsoperator.app_data.AppData.Companion.showContactUs
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogListListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.pojo.deals.DealsModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.DestinationPairModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Result
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getDealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.getTodayDateDMMMYHm12
import com.pelvemex.mba.tsoperator.util.common.getTomorrowDate
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils.Companion.customListDialog
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils.Companion.imageDialog
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.synnapps.carouselview.CarouselView

import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Acts as the click handler for every home view, the item listener for the offer and recent-search
 * adapters, the ApiListener for all three requests and the listener for the deals dialog, so one
 * instance answers every callback on this screen.
 */
class HomeFragment : Fragment(), OnItemClickListener, View.OnClickListener, ApiListener, DialogListListener {
    private lateinit var tvCurrentDate: TextView
    /**
     * Filled from AppData.recentSearch for a logged-in customer, otherwise from the stored offline
     * list; the recent-search item callback reads it by adapter position.
     */
    private var recentSearchList: MutableList<RecentSearch> = mutableListOf()
    private lateinit var recentSearchAdapter: RecentSearchAdapter
    /**
     * Each of the three request strings is set just before its call starts, and success compares
     * the incoming url with them to decide how to cast and handle the response. A request that
     * never ran leaves its string empty.
     */
    private var destinationPairUrl = ""
    private var singleDestinationPairUrl = ""
    private var dealsUrl = ""
    /**
     * True after an origin is picked and until a destination is picked; while true, init leaves
     * the destination field alone, so an old stored destination is not shown for a new origin.
     */
    private var clear = false
    /**
     * Rebuilt from scratch by each list builder before it is stored with putDestinationCity, so it
     * never carries entries from an earlier origin.
     */
    private lateinit var destinationList: MutableList<Destination>
    private lateinit var offersList: List<OfferPage>
    private lateinit var offersAdapter: OffersAdapter
    private lateinit var layoutParent: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var tvOptional: TextView
    private lateinit var tvRecentSearchTitle: TextView
    private lateinit var alertDialog: AlertDialog

    /**
     * Names and ids of the current route. They are loaded from preferences in getPrefData, changed
     * by the pickers, the swap button and the recent-search items, and written back in
     * navigateToAvailableRoute.
     */
    private var source = ""
    private var authToken = ""
    private var sourceId = ""
    private var isCustomerLoggedIn = false
    private var destination = ""

    private var destinationId = ""
    private lateinit var root: View
    /**
     * Set to Single or Round just before the calendar opens, and getCalenderDate uses it to decide
     * which date field the picked date goes to.
     */
    private var selectedDateType = ""
    /**
     * Sent to preferences only when a search starts, so it keeps its last value until a search,
     * the clear icon or a quick date button overwrites it.
     */
    private var returnDate = ""
    /**
     * Sent as a string to the city-pair request; init replaces the default with
     * AppData.isBimaEnabled when that flag is set.
     */
    private var appBimaEnabled = "false"
    private var responseFormat = "true"
    private lateinit var tvSrc: TextView
    private lateinit var tvDest: TextView
    private var deviceId = ""

    private lateinit var layoutManagerOffers: RecyclerView.LayoutManager
    private lateinit var layoutManagerRecentSearch: RecyclerView.LayoutManager
    private lateinit var imageWhatsup: ImageView
    /**
     * Raw origin and destination pairs from the last successful city-pair response; both list
     * builders read only this list.
     */
    private var resultList: MutableList<Result> = mutableListOf()
    /**
     * Cities from the autocomplete request; the swap button reloads it from preferences before
     * building destinations.
     */
    private var singleDestinationPairList: MutableList<SingleDestinationPair> = mutableListOf()
    /**
     * Unique origins built by createSourceList or createSourceListSingle; in autocomplete mode
     * createDestinationListSingle also uses it as the full city list.
     */
    private var originList: MutableList<Origin> = mutableListOf()


    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The views are bound first because init, setColorTheme and the adapters all read them
        // through root.
        root = inflater.inflate(R.layout.fragment_home, container, false)
        tvCurrentDate = root.findViewById(R.id.tvSelectDate)
        tvSrc = root.findViewById(R.id.tvSource)
        tvDest = root.findViewById(R.id.tvDestination)
        progressBar = root.findViewById(R.id.progress_bar)
        tvRecentSearchTitle = root.findViewById(R.id.tvRecentSearchTitle)
        tvOptional = root.findViewById(R.id.tvOptional)
        layoutParent = root.findViewById(R.id.layout_parent)
        // The onward date starts as today; getCalenderDate and the quick date buttons change it
        // later.
        root.findViewById<TextView>(R.id.tvSelectDate).text = getTodayDate()
        imageWhatsup = root.findViewById(R.id.img_whatsup_chat)
        updateFirebase("home", "home", context?.applicationContext!!)
        // init reads preferences itself and fills the city fields, so it must run after the views
        // are bound above.
        init()
        // Hides tabs on the hosting activity through static helpers, based on global flags.
        if (!isGeneralLogin)
            HomeActivity.hideMyBookingTab()

        if (!showContactUs)
            HomeActivity.hideContactUsTab()
        setColorTheme()
        getPrefData()

        firebaseLogEvent(requireActivity(),
                "home_page",
                "home_page",
                "home page"
        )
        // The chat bubble image loads only when every level of the stored chat config is present;
        // otherwise the icon shows its default drawable.
        if (isWhatsappChatEnabled) {
            imageWhatsup.visibility = View.VISIBLE
            if (ModelPreferencesManager.chatConfig != null && ModelPreferencesManager.chatConfig?.chatConfiguration != null && ModelPreferencesManager.chatConfig?.chatConfiguration?.chat_bubble != null) {
                Glide.with(this).load(ModelPreferencesManager.chatConfig?.chatConfiguration?.chat_bubble).into(imageWhatsup)
            }
        } else {
            imageWhatsup.visibility = View.GONE
        }

        setRecentSearchAdapter(root)
        clickListener(root)
        // When searchAutocomplete is on, no city request starts here; in that mode the request
        // runs only when the origin field is tapped.
        if (activity?.isNetworkAvailable()!!) {
            if (!searchAutocomplete)
                destinationPairApi()
        } else {
            activity?.noNetworkToast()
        }

        // Uses !! on offerPages, so the carousel expects AppData.offerPages to be set before this
        // screen opens. Any exception while setting it up hides the carousel instead of failing
        // the view.
        if (offerPages!!.isNotEmpty()) {
            root.findViewById<CarouselView>(R.id.carouselView).visible()
            try {
                offersList = ArrayList()
                // The carousel keeps a reference to the same list as AppData, and both of its
                // callbacks index it by page position.
                offersList = offerPages!!

                // The listener is called for each page, and it stretches that page's big image to
                // fill the slot.
                root.findViewById<CarouselView>(R.id.carouselView).setImageListener { position, imageView ->
                    run {
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                        Glide.with(activity!!)
                                .load(offersList[position].bigImageUrl)
                                .into(imageView)
                    }
                }

                // An offer with an action URL opens in an outside viewer; an offer without one
                // opens its big image in ZoomImageActivity.
                root.findViewById<CarouselView>(R.id.carouselView).setImageClickListener { position: Int ->
                    if (!offersList[position].actionURL.isNullOrEmpty()) {
                        try {
                            val urlStr = offersList[position].actionURL
                            if (urlStr?.startsWith("https://") == false && urlStr?.startsWith(
                                            "http://"
                                    ) == false
                            ) {
                                startActivity(
                                        Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("http://$urlStr")
                                        )
                                )
                            } else {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)))
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "Error opening URL " + e.message)
                        }
                    } else {
                        // No intent is sent when the offer has no big image or the fragment has
                        // left its activity.
                        offersList[position]?.bigImageUrl?.let{
                            activity?.let{it1->
                                startActivity(Intent(it1, ZoomImageActivity::class.java).putExtra(getString(R.string.OFFER_IMAGE), it))
                            }
                        }
                    }
                }
                // The page count comes from AppData.offerPages, the same list the listeners above
                // read, so every page index they get is in range.
                root.findViewById<CarouselView>(R.id.carouselView).pageCount =
                        AppData.offerPages!!.size
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
                root.findViewById<CarouselView>(R.id.carouselView).gone()
            }
        } else {
            root.findViewById<CarouselView>(R.id.carouselView).gone()
        }


        return root
    }

    fun setColorTheme() {
        // The theme is applied only when a stored colour response exists; otherwise the layout
        // keeps its own colours. Each changeColorCode call passes a colour from the response, a
        // view, a number and a second colour.
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {
            changeColorCode(
                    appColorResponse?.iconsAndButtonsColor,
                    root.findViewById<Button>(R.id.btnSearch),
                    11,
                    appColorResponse?.textTitleColor
            )
            // A true hideHomeBackgroundColor makes the header transparent; a missing or false flag
            // paints it with homeBgColor.
            if (AppData.hideHomeBackgroundColor != null && AppData.hideHomeBackgroundColor!!) {
                root.findViewById<LinearLayout>(R.id.layout_home_header)
                        .setBackgroundColor(Color.TRANSPARENT)
            } else {
                changeColorCode(
                        appColorResponse?.homeBgColor,
                        root.findViewById<LinearLayout>(R.id.layout_home_header),
                        4,
                        appColorResponse?.textTitleColor
                )
            }
            changeColorCode(
                    appColorResponse?.homeHeadingTextColor,
                    root.findViewById<TextView>(R.id.tvTitle),
                    0,
                    appColorResponse?.textFieldPlaceholderColor
            )
            changeColorCode(
                    appColorResponse?.iconsAndButtonsColor,
                    root.findViewById<TextView>(R.id.tvTodayDate),
                    0,
                    appColorResponse?.iconsAndButtonsColor
            )
            changeColorCode(
                    appColorResponse?.iconsAndButtonsColor,
                    root.findViewById<TextView>(R.id.tvTomorrowDate),
                    0,
                    appColorResponse?.iconsAndButtonsColor
            )
            changeColorCode(
                    appColorResponse?.homeHeadingTextColor,
                    root.findViewById<TextView>(R.id.tvRecentSearchTitle),
                    0,
                    appColorResponse?.sectionHeaderTextColor
            )
            // navBgColor is parsed once and applied with SRC_IN to the three hire icons, which
            // keeps each icon's shape and replaces its colour.
            val bgColor = Color.parseColor(appColorResponse?.navBgColor)
            root.findViewById<ImageView>(R.id.bus_hire_btn).setColorFilter(
                bgColor,
                PorterDuff.Mode.SRC_IN
            )
            root.findViewById<ImageView>(R.id.package_btn).setColorFilter(
                bgColor,
                PorterDuff.Mode.SRC_IN
            )
            root.findViewById<ImageView>(R.id.car_hire_btn).setColorFilter(
                bgColor,
                PorterDuff.Mode.SRC_IN
            )
        }

    }

    override fun onResume() {
        super.onResume()
        // Ticks the home item in the host's bottom navigation, so the selection is right when the
        // user comes back from another screen.
        activity!!.findViewById<BottomNavigationView>(R.id.nav_view).menu.findItem(R.id.navigation_home).isChecked = true
        Log.d(TAG, "recentSearchList " + recentSearchList.size)
        // init and the adapter rebuild run again so that changes made elsewhere, such as a new
        // offline recent search stored just before the route screen opened, appear on return.
        init()
        setRecentSearchAdapter(root)
    }

    private fun destinationPairApi() {
        // Sends the insurance flag, the response-format flag and the device id; the request string
        // is stored before ApiRepo starts, so success can recognise the answer.
        val call = APIClient.client!!.create(ApiInterface::class.java).destinationPair(appBimaEnabled,responseFormat,deviceId)
        destinationPairUrl = call.request().toString()
        Log.d(TAG, "destinationPairCall: destinationPairUrl $destinationPairUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            destinationPairUrl,
            activity?.applicationContext!!,
            progressBar,
            activity as AppCompatActivity
        )
    }

    private fun singleDestinationPairApi() {
        // Used only in autocomplete mode, when the origin field is tapped; its answer opens the
        // origin picker from success.
        val call = APIClient.client!!.create(ApiInterface::class.java).singleDestinationPair()
        singleDestinationPairUrl = call.request().toString()
        Log.d(
            TAG,
            "singleDestinationPairCall: singleDestinationPairUrl $singleDestinationPairUrl"
        )
        ApiRepo.callRetrofit(
            call,
            this,
            singleDestinationPairUrl,
            activity?.applicationContext!!,
            progressBar,
            activity as AppCompatActivity
        )
    }

    private fun dealsApi() {
        // Started only from success after a city request succeeds, so the deals dialog never shows
        // before the city data has arrived.
        val call = APIClient.client!!.create(ApiInterface::class.java).deals()
        dealsUrl = call.request().toString()
        Log.d(TAG, "dealsCall: dealsUrl $dealsUrl")
        ApiRepo.callRetrofit(call, this, dealsUrl, activity?.applicationContext!!, progressBar, activity as AppCompatActivity)
    }

    private fun init() {
        // Fields are reloaded from preferences each time, so values stored by other screens
        // replace what this fragment held.
        getPrefData()
        root.findViewById<TextView>(R.id.tvSource).text = source
        // While clear is true the destination field stays empty even if an old destination is
        // still stored.
        if (!clear) {
            root.findViewById<TextView>(R.id.tvDestination).text = destination
        }
        // A true hideBusTicketText swaps the title and header logo for the centre logo, using
        // mobileHomeLogoCenterURL or bigLogo when that is empty. Otherwise the header logo loads
        // mobileHomeLogoURL, again with bigLogo when that is empty.
        if(AppData.hideBusTicketText != null && AppData.hideBusTicketText!!) {
            if (!AppData.mobileHomeLogoCenterURL.isNullOrEmpty()) {
                root.findViewById<TextView>(R.id.tvTitle).gone()
                root.findViewById<ImageView>(R.id.img_logo).gone()
                root.findViewById<ImageView>(R.id.img_center_logo).visible()

                activity?.let {
                    Glide.with(it).load(AppData.mobileHomeLogoCenterURL)
                        .into(root.findViewById<ImageView>(R.id.img_center_logo))
                }
            } else {
                root.findViewById<TextView>(R.id.tvTitle).gone()
                root.findViewById<ImageView>(R.id.img_logo).gone()
                root.findViewById<ImageView>(R.id.img_center_logo).visible()
                activity?.let {
                    Glide.with(it).load(AppData.bigLogo)
                        .into(root.findViewById<ImageView>(R.id.img_center_logo))
                }
            }
        } else{
            if (!AppData.mobileHomeLogoURL.isNullOrEmpty()) {
                activity?.let {
                    Glide.with(it).load(AppData.mobileHomeLogoURL)
                        .into(root.findViewById<ImageView>(R.id.img_logo))
                }
            } else {
                activity?.let {
                    Glide.with(it).load(AppData.bigLogo)
                        .into(root.findViewById<ImageView>(R.id.img_logo))
                }
            }
        }
        // Comparing with true treats a null hideBusTicketText as false, so a missing flag falls to
        // the header-logo branch.
        if (AppData.hideBusTicketText == true) {
            if (!AppData.mobileHomeLogoCenterURL.isNullOrEmpty()) {
                root.findViewById<TextView>(R.id.tvTitle).gone()
                root.findViewById<ImageView>(R.id.img_logo).gone()
                root.findViewById<ImageView>(R.id.img_center_logo).visible()
                activity?.let {
                    Glide.with(it).load(AppData.mobileHomeLogoCenterURL)
                        .into(root.findViewById<ImageView>(R.id.img_center_logo))
                }
            } else {
                root.findViewById<TextView>(R.id.tvTitle).gone()
                root.findViewById<ImageView>(R.id.img_logo).gone()
                root.findViewById<ImageView>(R.id.img_center_logo).visible()
                activity?.let {
                    Glide.with(it).load(AppData.bigLogo)
                        .into(root.findViewById<ImageView>(R.id.img_center_logo))
                }
            }
        } else {
            if (!AppData.mobileHomeLogoURL.isNullOrEmpty()) {
                activity?.let {
                    Glide.with(it).load(AppData.mobileHomeLogoURL)
                        .into(root.findViewById<ImageView>(R.id.img_logo))
                }
            } else {
                activity?.let {
                    Glide.with(it).load(AppData.bigLogo)
                        .into(root.findViewById<ImageView>(R.id.img_logo))
                }
            }
        }

        // Both popup keys are removed on every create and resume, so popup details stored by a
        // later screen do not outlive a return to home.
        ModelPreferencesManager.removeString("isRoundTripPopupDetails")
        ModelPreferencesManager.removeString("popupDetails")
        Log.d(TAG, "backgroundImage===> ${AppData.backgroundImage}")
        // The background view is shown only when AppData.backgroundImage is set; otherwise it
        // keeps its layout visibility.
        if (AppData.backgroundImage != null) {
            activity?.let {
                root.findViewById<ImageView>(R.id.img_background).visible()
                root.findViewById<ImageView>(R.id.img_background).scaleType =
                        ImageView.ScaleType.FIT_XY
                Glide.with(it).load(AppData.backgroundImage).fitCenter()
                        .into(root.findViewById<ImageView>(R.id.img_background))
            }
        }

        // The return-date row is shown only for a true isRoundTrip; null counts as false.
        if (AppData.isRoundTrip != null && AppData.isRoundTrip!!) {
            root.findViewById<LinearLayout>(R.id.layout_return).visible()
        } else {
            root.findViewById<LinearLayout>(R.id.layout_return).gone()
        }

        // appBimaEnabled keeps its last value when the flag is null.
        if (AppData.isBimaEnabled != null) {
            appBimaEnabled = AppData.isBimaEnabled.toString()
            Log.d(TAG, "appBimaEnabled $appBimaEnabled")
        }

        // The flag becomes true only when the stored login response has a customer token;
        // setRecentSearchAdapter reads it to choose between server and offline searches.
        ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken?.let {
            isCustomerLoggedIn = true
            Log.d(TAG, "RecentSearch Customer Logged in")
        } ?: run {
            Log.d(TAG, "RecentSearch Customer Not Logged in")
        }
        // allowPackageRequest is read with !!, so AppData must set it before this screen opens; it
        // decides whether the package card shows.
        if(AppData.allowPackageRequest!!){
            root.findViewById<CardView>(R.id.packagecontent).visibility = View.VISIBLE
        }else{
            root.findViewById<CardView>(R.id.packagecontent).visibility = View.GONE
        }
    }

    /**
     * Takes the id at index 0, the name at index 1 and the selection type at index 2, so at least
     * three values are needed. When the type equals the selectSource string the values fill the
     * origin, empty the destination and rebuild destinations; any other type fills the destination
     * and rebuilds origins.
     */
    fun getDataFromActivity(vararg input: String) {
        for (item in input.indices) {
            if (input[2] == getString(R.string.selectSource)) {
                sourceId = input[0]
                source = input[1]
                tvSrc.text = source
                tvDest.text = ""
                // Marks the destination as cleared so the next init does not put the stored
                // destination back.
                clear = true
                createDestinationList()
            } else {
                destinationId = input[0]
                destination = input[1]
                tvDest.text = destination
                clear = false
                // Rebuilds the origin list from resultList after a destination is chosen.
                createSourceList()
            }
        }
    }

    private fun getPrefData() {
        // Each key is read twice and asserted non-null, so a missing key throws; stored values
        // replace the fields as they stand.
        if (ModelPreferencesManager.getString("pref source")!! != null) {
            source = ModelPreferencesManager.getString("pref source")!!
        }
        if (ModelPreferencesManager.getString("pref source id")!! != null) {
            sourceId = ModelPreferencesManager.getString("pref source id")!!
        }
        if (ModelPreferencesManager.getString("pref dest")!! != null) {
            destination = ModelPreferencesManager.getString("pref dest")!!
        }
        if (ModelPreferencesManager.getString("pref dest id")!! != null) {
            destinationId = ModelPreferencesManager.getString("pref dest id")!!
        }
        // With no stored login the token is reset to empty; customListDialog receives this token
        // when the deals dialog opens.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            loginResponse?.body?.customer?.authenticationToken?.let {
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        } else {
            authToken = ""
        }
    }

    private fun clickListener(root: View) {
        // Every view below sends its taps to onClick of this fragment, which tells them apart by
        // view id.
        root.findViewById<FrameLayout>(R.id.btnRotate).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnSearch).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSource).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvDestination).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTodayDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTomorrowDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSelectDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSelectReturnDate).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.img_clear).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.bus_hire_btn).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.car_hire_btn).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.package_btn).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.img_whatsup_chat).setOnClickListener(this)

    }

    @SuppressLint("SetTextI18n", "InflateParams")
    override fun onClick(v: View?) {
        // A null view or an id not listed below does nothing.
        when (v?.id) {
            R.id.btnRotate -> {
                // The names are read back from the fields first, so the swap works on what is on
                // screen even if the fields differ from the stored values.
                source = root.findViewById<TextView>(R.id.tvSource).text.toString()
                destination = root.findViewById<TextView>(R.id.tvDestination).text.toString()
                // With either field empty nothing is swapped, stored or animated.
                if (source.isNotEmpty() && destination.isNotEmpty()) {
                    val tempSrc = destination
                    destination = source
                    source = tempSrc

                    // Ids are swapped along with the names, so the stored pair still matches the
                    // names after the swap.
                    val data = destinationId
                    destinationId = sourceId
                    sourceId = data

                    root.findViewById<TextView>(R.id.tvSource).text = source
                    root.findViewById<TextView>(R.id.tvDestination).text = destination
                    ModelPreferencesManager.putString("pref source", source)
                    ModelPreferencesManager.putString("pref source id", sourceId)
                    ModelPreferencesManager.putString("pref dest", destination)
                    ModelPreferencesManager.putString("pref dest id", destinationId)

                    val animation = AnimationUtils.loadAnimation(activity, R.anim.rotate_clockwise)
                    root.findViewById<ImageView>(R.id.imgRotate).startAnimation(animation)

                    // The normal mode rebuilds both lists from resultList. The autocomplete mode
                    // builds destinations from the stored city list, leaving out the new origin.
                    if (!searchAutocomplete) {
                        createSourceList()
                        createDestinationList()
                    } else {
                        // Starts from an empty list; when no stored city list exists, the list
                        // left from the last request or swap is used.
                        destinationList = mutableListOf()
                        if (ModelPreferencesManager.singleDestinationPairList != null)
                            singleDestinationPairList =
                                ModelPreferencesManager.singleDestinationPairList!!

                        Log.d(TAG, "singleDestinationPairList==> " + singleDestinationPairList.size)
                        for (i in 0 until singleDestinationPairList.size) {
                            Log.d(
                                TAG,
                                singleDestinationPairList[i]?.id.toString()
                                    .replace(".0", "") + " ----- " + sourceId.replace(".0", "")
                            )
                            // Ids are compared as strings with .0 removed, so an id printed as
                            // 12.0 matches a sourceId of 12.
                            if ((singleDestinationPairList[i]?.id.toString()
                                    .replace(".0", "") != sourceId.replace(".0", ""))
                            ) {
                                val destination = Destination()
                                destination.id = singleDestinationPairList[i].id
                                destination.name = singleDestinationPairList[i].name
                                destinationList.add(destination)
                            }
                        }
                        // An empty result is not stored, so the stored destinations from before
                        // stay in place.
                        if (destinationList.size > 0) {
                            ModelPreferencesManager.putDestinationCity(
                                    destinationList
                            )
                        }
                    }
                }
            }
            R.id.tvSource -> {
                if (!searchAutocomplete) {
                    // The normal mode opens the city picker with request code 1001 for the origin;
                    // the autocomplete mode requests the city list first and success opens the
                    // picker.
                    val intent = Intent(activity, CityActivity::class.java)
                    intent.putExtra(
                        getString(R.string.CITY_SELECTION_TYPE),
                        getString(R.string.SOURCE_SELECTION)
                    )
                    startActivityForResult(intent, 1001)
                } else {
                    if (activity?.isNetworkAvailable()!!) {
                        singleDestinationPairApi()
                    } else {
                        activity?.noNetworkToast()
                    }
                }
            }
            R.id.tvDestination -> {
                // A destination can be chosen only after an origin is shown, because destinations
                // are filtered by origin.
                if (root.findViewById<TextView>(R.id.tvSource).text.isNullOrEmpty()) {
                    activity?.toast(resources.getString(R.string.selectSourceFirst))
                } else {
                    if (!searchAutocomplete) {
                        val intent = Intent(activity, CityActivity::class.java)
                        intent.putExtra(
                            getString(R.string.CITY_SELECTION_TYPE),
                            getString(R.string.DESTINATION_SELECTION)
                        )
                        startActivityForResult(intent, 1002)
                    } else {
                        // In autocomplete mode the destination list is built from originList
                        // without the chosen origin, and then the picker opens with code 1002.
                        createDestinationListSingle()
                    }
                }
            }

            R.id.btnSearch -> {
                // Checks origin, then destination, then date, and stops with a toast at the first
                // empty one.
                if (root.findViewById<TextView>(R.id.tvSource).text.isNullOrEmpty()) {
                    activity?.toast(resources.getString(R.string.selectSourceCity))
                } else if (root.findViewById<TextView>(R.id.tvDestination).text.isNullOrEmpty()) {
                    activity?.toast(resources.getString(R.string.selectDestinationCity))
                } else if (tvCurrentDate.text.isNullOrEmpty()) {
                    activity?.toast(resources.getString(R.string.pleaseSelectDate))
                } else {
                    // Converts the shown onward date with getDateYMD before it goes to preferences
                    // and the route screen.
                    val onward = getDateYMD(tvCurrentDate.text.toString())
                    // An empty return field leaves returnDate as it was; the clear icon is what
                    // resets it.
                    if (root.findViewById<TextView>(R.id.tvSelectReturnDate).text.isNotEmpty()) {
                        returnDate =
                            getDateYMD(root.findViewById<TextView>(R.id.tvSelectReturnDate).text.toString())
                    }
                    navigateToAvailableRoute(onward)
                }
            }

            // The quick date buttons set the date and start the search at once, with no tap on the
            // search button.
            R.id.tvTodayDate -> {
                setTodayDate()

            }

            R.id.tvTomorrowDate -> {
                setTomorrowDate()
            }

            R.id.tvSelectDate -> {
                // Single makes getCalenderDate treat the picked date as the onward date.
                selectedDateType = "Single"
                val intent = Intent(activity, CalendarActivity::class.java)
                intent.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)
                startActivityForResult(intent, 1003)
            }

            R.id.tvSelectReturnDate -> {
                // Round makes getCalenderDate treat the picked date as the return date; the onward
                // date goes along so the calendar can use it.
                selectedDateType = "Round"
                val intent = Intent(activity, CalendarActivity::class.java)
                intent.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)
                intent.putExtra(getString(R.string.ONWARDS_DATE), tvCurrentDate.text.toString())
                startActivityForResult(intent, 1009)
            }

            R.id.img_clear -> {
                // Clearing empties both the field and the field value, hides the clear icon and
                // shows the optional hint again, which reverses what setDate and getCalenderDate
                // do.
                root.findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
                returnDate = ""
                root.findViewById<ImageView>(R.id.img_clear).gone()
                tvOptional.visible()
            }
            R.id.bus_hire_btn -> {
                // All three hire buttons open the same screen with three boolean extras, exactly
                // one of them true, that pick bus hire, car hire or package.
                val intent = Intent(activity, PackageBooking::class.java)
                intent.putExtra(getString(R.string.bushirepackage), true)
                intent.putExtra(getString(R.string.carhirepackage), false)
                intent.putExtra(getString(R.string.packagehire), false)
                startActivity(intent)
            }
            R.id.car_hire_btn -> {
                val intent = Intent(activity, PackageBooking::class.java)
                intent.putExtra(getString(R.string.bushirepackage), false)
                intent.putExtra(getString(R.string.carhirepackage), true)
                intent.putExtra(getString(R.string.packagehire), false)
                startActivity(intent)
            }
            R.id.package_btn -> {
                val intent = Intent(activity, PackageBooking::class.java)
                intent.putExtra(getString(R.string.bushirepackage), false)
                intent.putExtra(getString(R.string.carhirepackage), false)
                intent.putExtra(getString(R.string.packagehire), true)
                startActivity(intent)
            }
            R.id.img_whatsup_chat -> {
                // The popup reads the stored chat config when it opens, so it shows current
                // settings.
                showPopup()
            }

        }

    }

    @SuppressLint("SetTextI18n", "MissingInflatedId")
    private fun showPopup() {
        // Builds the chat dialog from the stored chat config. Each configured query becomes a
        // radio button tagged with the contact number of its first shift, and Chat opens a
        // messaging link for the chosen number.
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.popup_chat_configuration, null)
        val headerTitle: TextView = dialogView.findViewById(R.id.header_title)
        val header_title_desc: TextView = dialogView.findViewById(R.id.header_title_desc)
        val headerBottom: TextView = dialogView.findViewById(R.id.header_title_bottom)
        val txtDes: TextView = dialogView.findViewById(R.id.text_des)
        val imageHeader: ImageView = dialogView.findViewById(R.id.image_query_header)
        val rgChatOptions: RadioGroup = dialogView.findViewById(R.id.rg_chat_option)
        val chatNow: Button = dialogView.findViewById(R.id.btnChat)
        val imageClose: ImageView = dialogView.findViewById(R.id.image_close)
        val chatConfig = ModelPreferencesManager.chatConfig
        if (chatConfig != null && chatConfig?.chatConfiguration != null && chatConfig?.chatConfiguration?.chat_header != null) {

            headerTitle.text = chatConfig?.chatConfiguration?.chat_header
            headerBottom.text = chatConfig?.chatConfiguration?.chat_header
        }
        if (chatConfig != null && chatConfig?.chatConfiguration != null && chatConfig?.chatConfiguration?.chat_message != null) {

            header_title_desc.text = chatConfig?.chatConfiguration?.chat_message

        }
        if (chatConfig != null && chatConfig?.chatConfiguration != null && chatConfig?.chatConfiguration?.chat_bubble != null) {

            Glide.with(this).load(chatConfig?.chatConfiguration?.chat_bubble).into(imageHeader)

        }
        // alertDialog is assigned near the end of this method, before show, so it is set by the
        // time any button here can be tapped.
        imageClose.setOnClickListener {
            alertDialog.dismiss()
        }
        // One radio button per configured query; without queries only the offline message is shown
        if (isWhatsappChatEnabled && chatConfig != null && chatConfig.contactConfiguration != null && chatConfig.contactConfiguration?.size!! > 0) {
            for (i in 0 until chatConfig.contactConfiguration?.size!!) {
                val contactConfiguration = chatConfig.contactConfiguration?.get(i)
                // Buttons are made in code, so the group gives them generated ids; the Chat
                // handler finds the checked one by that id.
                var rbtn = RadioButton(activity)
                rbtn.setText(contactConfiguration?.query)
                // The tag holds the phone number later put into the chat link; when a level is
                // null the tag is null.
                rbtn.setTag(contactConfiguration?.shiftConfiguration?.get(0)?.contactNumber)
                rbtn.setPadding(5, 5, 5, 5)
                rgChatOptions.addView(rbtn)
            }
            chatNow.visibility = View.VISIBLE
        } else if (isWhatsappChatEnabled && chatConfig != null && chatConfig.numberOfQueries == 0) {
            chatNow.visibility = View.VISIBLE
            rgChatOptions.visibility = View.GONE
            txtDes.text = chatConfig.offlineMessage
        } else {
            chatNow.visibility = View.GONE
        }
        // The view is attached before create is called, so the built dialog contains it.
        builder.setView(dialogView)
        chatNow.setOnClickListener {

            // The group reports -1 when nothing is checked, so Chat only shows a toast until a
            // query is chosen.
            if (rgChatOptions.checkedRadioButtonId == -1) {

                activity?.toast("Please select the chat option ")

            } else {
                val id: Int = rgChatOptions.getCheckedRadioButtonId()
                val radioButton = rgChatOptions.findViewById<RadioButton>(id)
                val context = context!!
                val packageManager = context.packageManager
                try {
                    // The number comes from the radio tag with a plus sign in front. Failure to
                    // start the intent shows the not-installed toast, and the dialog closes either
                    // way.
                    val url =
                        "https://api.whatsapp.com/send?phone=+" + radioButton.tag
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                } catch (e: Exception) {
                    activity?.toast(resources.getString(R.string.whatsappNotInstalled))
                }
                alertDialog.dismiss()
            }


        }
        // The dialog is built and shown again on each tap, so alertDialog always refers to the
        // latest popup.
        alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Puts today's date in the onward field, checks that both cities are set and searches with no
     * return date; when a city is missing, the date stays changed and a toast appears.
     */
    private fun setTodayDate() {
        tvCurrentDate.text = getTodayDate()
        if (root.findViewById<TextView>(R.id.tvSource).text.isEmpty()) {
            activity?.toast(resources.getString(R.string.selectSourceCity))
        } else if (root.findViewById<TextView>(R.id.tvDestination).text.isEmpty()) {
            activity?.toast(resources.getString(R.string.selectDestinationCity))
        } else if (tvCurrentDate.text.isNullOrEmpty()) {
            activity?.toast(resources.getString(R.string.pleaseSelectDate))
        } else {
            val onward = getDateYMD(tvCurrentDate.text.toString())
            returnDate = getString(R.string.empty)
            root.findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
            navigateToAvailableRoute(onward)
        }
    }

    /**
     * Works as setTodayDate does, using tomorrow's date, and likewise clears the return date
     * before navigating.
     */
    private fun setTomorrowDate() {
        tvCurrentDate.text = getTomorrowDate()
        if (root.findViewById<TextView>(R.id.tvSource).text.isEmpty()) {
            activity?.toast(resources.getString(R.string.selectSourceCity))
        } else if (root.findViewById<TextView>(R.id.tvDestination).text.isEmpty()) {
            activity?.toast(resources.getString(R.string.selectDestinationCity))
        } else if (tvCurrentDate.text.isNullOrEmpty()) {
            activity?.toast(resources.getString(R.string.pleaseSelectDate))
        } else {
            val onward = getDateYMD(tvCurrentDate.text.toString())
            root.findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
            returnDate = getString(R.string.empty)
            navigateToAvailableRoute(onward)

        }
    }

    @SuppressLint("WrongConstant")
    override fun success(url: String, response: Any) {
        try {
            when {
                // Only code 200 is handled; any other code does nothing, and the deals request is
                // not made.
                url.equals(destinationPairUrl, ignoreCase = true) -> {
                    response as DestinationPairModel
                    when (response.code) {
                        200 -> {
                            // An empty result keeps the previous resultList and lists, yet the
                            // deals request still starts.
                            if (response.result!!.isNotEmpty()) {
                                resultList = response.result!!
                                createSourceList()
                                createDestinationList()
                            }
                            // The deals request runs after the city data, so any deals dialog
                            // opens once the city lists are ready.
                            if (activity?.isNetworkAvailable()!!) {
                                dealsApi()
                            } else {
                                activity?.noNetworkToast()
                            }
                        }
                    }
                }
                url.equals(singleDestinationPairUrl, ignoreCase = true) -> {
                    // An empty list does nothing: the picker does not open, nothing is stored and
                    // deals are not requested.
                    response as MutableList<SingleDestinationPair>
                    if (response.isNotEmpty()) {
                        createSourceListSingle(response)
                        // The list is stored so the swap button can rebuild destinations later
                        // without another request.
                        ModelPreferencesManager.putSingleDestinationPairList(response)
                        if (activity?.isNetworkAvailable()!!) {
                            dealsApi()
                        } else {
                            activity?.noNetworkToast()
                        }
                    }
                }
                url.equals(dealsUrl, ignoreCase = true) -> {
                    val dealsName: MutableList<String> = mutableListOf()
                    response as DealsModel
                    // Descriptions of qualifying coupons are gathered; a qualifying coupon with a
                    // null description adds nothing.
                    if (response.promotionCoupons != null && response.promotionCoupons!!.isNotEmpty()) {
                        for (i in 0 until (response.promotionCoupons?.size!!)) {
                            // Only coupons whose applicableBookings mention "1st booking" are
                            // offered. A coupon with null applicableBookings is skipped.
                            if (response.promotionCoupons!![i].applicableBookings?.contains(
                                    "1st booking"
                                ) == true
                            ) {
                                response.promotionCoupons!![i].description?.let { dealsName.add(it) }
                            }
                        }

                        // The dialog shows only when getDealsDialogVisibility allows it and at
                        // least one description was gathered; this fragment gets its button
                        // callbacks.
                        if (getDealsDialogVisibility()) {
                            if (dealsName.isNotEmpty()) {
                                activity?.let {
                                    customListDialog(authToken, it, dealsName, this)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * With an origin set, it keeps the destinations of pairs whose origin id matches sourceId.
     * Without one, it keeps every distinct destination across all pairs.
     */
    private fun createDestinationList() {
        if (source.isNotEmpty()) {
            destinationList = mutableListOf()
            for (i in 0 until resultList.size) {
                // Ids are compared after removing .0, so for pairs with origins 12.0, 7.0 and 12.0
                // and sourceId 12, the first and third destinations are kept.
                if (resultList[i]?.origin?.id.toString()
                        .replace(".0", "") == sourceId.replace(".0", "")
                ) {
                    destinationList.add(resultList[i]?.destination!!)
                }
            }
            // A match-free result is not stored, so the previous stored destinations stay in
            // place.
            if (destinationList.size > 0) {
                ModelPreferencesManager.putDestinationCity(
                        destinationList
                )
            }
        } else {
            // Distinct ids are tracked as strings, so the first pair with a given destination id
            // wins and later pairs with that id are skipped; this list is stored even when empty.
            destinationList = mutableListOf()
            val seenDestinationIds: MutableList<String> = mutableListOf()
            for (i in 0 until resultList.size) {
                if (!seenDestinationIds.contains(resultList[i]?.destination?.id.toString())) {
                    seenDestinationIds.add(resultList[i]?.destination?.id.toString())
                    destinationList.add(resultList[i]?.destination!!)
                }
            }
            ModelPreferencesManager.putDestinationCity(
                    destinationList
            )
        }
    }

    /**
     * Used only in autocomplete mode, where any city other than the origin counts as a
     * destination; it stores the list and opens the picker with code 1002. With no origin set it
     * does nothing.
     */
    private fun createDestinationListSingle() {
        if (source.isNotEmpty()) {
            destinationList = mutableListOf()
            for (i in 0 until originList.size) {
                Log.d(
                    TAG,
                    originList[i]?.id.toString()
                        .replace(".0", "") + " ----- " + sourceId.replace(".0", "")
                )
                // Leaves out only the city whose id, with .0 removed, equals the origin id.
                if ((originList[i]?.id.toString().replace(".0", "") != sourceId.replace(".0", ""))
                ) {
                    val destination = Destination()
                    destination.id = originList[i].id
                    destination.name = originList[i].name
                    destinationList.add(destination)
                }
            }
            if (destinationList.size > 0) {
                ModelPreferencesManager.putDestinationCity(
                        destinationList
                )
            }
            // The picker opens even if the list was empty and not stored, in which case it sees
            // the destinations stored before.
            val intent = Intent(activity, CityActivity::class.java)
            intent.putExtra(
                    getString(R.string.CITY_SELECTION_TYPE),
                    getString(R.string.DESTINATION_SELECTION)
            )
            startActivityForResult(
                    intent,
                    1002
            )
        }

    }

    /**
     * Builds the distinct origins from resultList in order of first appearance and always stores
     * them, even when empty.
     */
    private fun createSourceList() {
        val seenSourceIds: MutableList<String> = mutableListOf()
        originList = mutableListOf()
        for (i in 0 until resultList.size) {
            // An origin id seen before skips the pair, so three pairs from origins 5, 5 and 9 give
            // two origins.
            if (!seenSourceIds.contains(resultList[i]?.origin?.id?.toString())) {
                seenSourceIds.add(resultList[i]?.origin?.id.toString())
                originList.add(resultList[i]?.origin!!)
            }
        }
        ModelPreferencesManager.putOriginCity(
                originList
        )
    }

    /**
     * Copies each city's id and name into an Origin with no filtering or deduplication, stores the
     * list and opens the origin picker with code 1001.
     */
    private fun createSourceListSingle(sourceList: MutableList<SingleDestinationPair>) {
        originList = mutableListOf()
        for (i in 0 until sourceList.size) {
            val origin = Origin()
            origin.id = sourceList[i].id
            origin.name = sourceList[i].name
            originList.add(origin)
        }
        ModelPreferencesManager.putOriginCity(
                originList
        )
        Log.d(TAG, "originList====> " + originList.size)
        // Opening the picker here means the tap on the origin field leads to the picker only after
        // the city request succeeds.
        val intent = Intent(activity, CityActivity::class.java)
        intent.putExtra(
                getString(R.string.CITY_SELECTION_TYPE),
                getString(R.string.SOURCE_SELECTION)
        )
        startActivityForResult(
                intent,
                1001
        )
    }

    /**
     * Both error paths from ApiRepo only show the message; the screen and lists stay as they were.
     */
    override fun error(error: String) {
        activity?.toast(error)
    }

    override fun failure(message: String, url: String) {
        activity?.toast(message)
    }

    /**
     * Puts the offers into a horizontal list, with this fragment as the item listener, so a tap
     * opens the image dialog through onClick(view, position).
     */
    private fun setOfferAdapter(root: View) {
        offersList = ArrayList()
        offersList = offerPages!!
        layoutManagerOffers = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        root.findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManagerOffers
        offersAdapter = OffersAdapter(context?.applicationContext!!, this, offersList)
        root.findViewById<RecyclerView>(R.id.rvOffers).adapter = offersAdapter
    }

    private fun setRecentSearchAdapter(root: View) {
        // The list is replaced only from its source; when reading the offline list throws, for
        // example when nothing is stored, the previous list stays.
        if (isCustomerLoggedIn) {
            recentSearchList = recentSearch!!
            Log.d(TAG, "RecentSearch Customer Logged In")
        } else {
            try {
                recentSearchList = ModelPreferencesManager.offlineRecentSearch!!
                Log.d(TAG, "RecentSearch Customer Without Logged In")
            } catch (e: Exception) {
                Log.d(TAG, "RecentSearch exceptionMessage " + e.message)
            }
        }

        // The section shows only when the list has entries and the recentSearches flag is on;
        // otherwise only the title is hidden.
        if (recentSearchList.isNotEmpty() && recentSearches) {
            tvRecentSearchTitle.visible()
            layoutManagerRecentSearch =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            root.findViewById<RecyclerView>(R.id.rvRecentSearch).layoutManager =
                layoutManagerRecentSearch
            recentSearchAdapter =
                RecentSearchAdapter(context?.applicationContext!!, this, recentSearchList)
            root.findViewById<RecyclerView>(R.id.rvRecentSearch).adapter =
                recentSearchAdapter
        } else {
            tvRecentSearchTitle.gone()
        }
    }

    @SuppressLint("SetTextI18n")
    fun getCalenderDate(date: String) {
        // For Single, a new onward date after the shown return date moves the return date as well
        // through setDate; with no return date the onward date is set directly.
        if (selectedDateType == "Single") {
            val previousDate = root.findViewById<TextView>(R.id.tvSelectReturnDate).text.toString()
            val df = SimpleDateFormat("dd-MM-yyyy")
            val d1 = df.parse(date)
            if (previousDate.isNotEmpty()) {
                val d2 = df.parse(previousDate)
                // An onward date equal to the return date is not after it, so both fields keep the
                // same day.
                if (d1!!.after(d2)) {
                    setDate(date)
                } else {
                    tvCurrentDate.text = date
                }
            } else {
                tvCurrentDate.text = date
            }
        } else {
            // For Round, the picked date is compared with the shown onward date. An onward date
            // later than the pick makes the pick the new onward date with the next day as return;
            // otherwise the pick becomes the return date.
            val previousDate = tvCurrentDate.text.toString()
            val df = SimpleDateFormat("dd-MM-yyyy")
            val d1 = df.parse(previousDate)
            val d2 = df.parse(date)

            // For example, onward day 20 and a picked return day 18 give onward 18 and return 19.
            if (d1!!.after(d2)) {
                setDate(date)
            } else {
                root.findViewById<TextView>(R.id.tvSelectReturnDate).text = date
            }
            // Any Round pick shows the clear icon and hides the optional hint, whichever branch
            // set the dates.
            root.findViewById<ImageView>(R.id.img_clear).visible()
            tvOptional.gone()
        }

    }

    // Uses the given date as onward date and the day after it as return date
    private fun setDate(date: String) {

        // Adding one to the day relies on Date rolling over, so day 31 of a month becomes day 1 of
        // the next month.
        val df = SimpleDateFormat("dd-MM-yyyy")
        val c: Date = df.parse(date)!!
        c.date = c.date + 1
        val outputDate: String = df.format(c)
        tvCurrentDate.text = date
        root.findViewById<TextView>(R.id.tvSelectReturnDate).text = outputDate
        root.findViewById<ImageView>(R.id.img_clear).visible()
        tvOptional.gone()
    }

    /**
     * The offers adapter tags its views with OffersAdapter.TAG, so that tag means an offer tap;
     * any other view counts as a recent-search tap at that position.
     */
    override fun onClick(view: View, position: Int) {
        if (view.tag == OffersAdapter.TAG) {
            offersList[position]?.bigImageUrl?.let{
                activity?.let{it1->
                    imageDialog(it1, it)
                }
            }
        } else {
            // A recent search starts a search for today with the stored route; a null name becomes
            // the empty string.
            if (recentSearchList.isNotEmpty()) {
                updateFirebase(
                        "tripSearch",
                        "recentSearchSelection",
                        context?.applicationContext!!
                )
                source = recentSearchList[position]?.originName ?: getString(R.string.empty)
                sourceId = recentSearchList[position].originId.toString()
                destination = recentSearchList[position].destName ?: getString(R.string.empty)
                destinationId = recentSearchList[position].destId.toString()
                // Today's date goes through getDateYMD, the same form as the search button sends.
                navigateToAvailableRoute(getDateYMD(getTodayDate()))
            }
        }
    }

    /**
     * Writes the route and dates to preferences, strips .0 from both ids, records the route in the
     * offline recent searches and opens the route list as a one-way search.
     */
    private fun navigateToAvailableRoute(journeyDate: String) {
        ModelPreferencesManager.putString("pref return date", returnDate)
        ModelPreferencesManager.putString("pref source", source)
        Log.d("attest", sourceId.toString())
        // Both branches strip .0 from the ids and store them under the main keys and the copy
        // keys; the value of isBimaEnabled does not change what is written.
        if (AppData.isBimaEnabled == true) {
            sourceId = sourceId.replace(".0", "")
            destinationId = destinationId.replace(".0", "")
            ModelPreferencesManager.putString("pref source id", sourceId)
            ModelPreferencesManager.putString("pref dest id", destinationId)
            ModelPreferencesManager.putString("pref source id copy", sourceId)
            ModelPreferencesManager.putString("pref destination id copy", destinationId)
        } else {
            sourceId = sourceId.replace(".0", "")
            destinationId = destinationId.replace(".0", "")
            ModelPreferencesManager.putString("pref source id", sourceId)
            ModelPreferencesManager.putString("pref dest id", destinationId)
            ModelPreferencesManager.putString("pref source id copy", sourceId)
            ModelPreferencesManager.putString("pref destination id copy", destinationId)
        }
        ModelPreferencesManager.putString("pref dest", destination)
        ModelPreferencesManager.putString("pref journey date", journeyDate)
        // The route is recorded before the next screen starts, so onResume shows it among the
        // recent searches on return.
        addOfflineRecentSearch(sourceId, destinationId, source, destination)
        val intent = Intent(activity, AvailableRoutesActivity::class.java)
        // SCREEN_IS_ROUND is always false here; the return date reaches the next screen only
        // through preferences.
        intent.putExtra(getString(R.string.SCREEN_IS_ROUND), false)
        intent.putExtra(getString(R.string.SOURCE), source)
        intent.putExtra(getString(R.string.DESTINATION), destination)
        intent.putExtra(getString(R.string.SOURCE_ID), sourceId)
        intent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
        intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
        startActivity(intent)
    }

    /**
     * Called from the deals dialog. It opens MainActivity tagged with this fragment's TAG as a new
     * task, clearing the old task, and finishes the current activity.
     */
    override fun onSignupButtonClick() {
        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra(getString(R.string.SCREEN_TAG), TAG)
        // CLEAR_TASK works only together with NEW_TASK, which is why both flags are set.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        activity?.finish()
    }

    override fun onCancelButtonClick() {
    }

    override fun onOkayButtonClick() {
    }

    /**
     * Downloads an image from the given address on a background thread and sets it as the
     * background of layoutParent on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    inner class DrawableLoader(imageUrl: String) :
            AsyncTask<Void?, Void?, Drawable?>() {
        private var src: String = imageUrl

        override fun doInBackground(vararg params: Void?): Drawable? {
            try {
                val url = URL(src)
                val connection = url.openConnection() as HttpURLConnection
                // doInput is enabled before connect so the response body can be read as the
                // drawable source.
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                return Drawable.createFromStream(input, src)
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Drawable?) {
            super.onPostExecute(result)
            // A failed download passes null, which removes the current background of layoutParent.
            layoutParent.setBackgroundDrawable(result)
        }

    }

    /**
     * Keeps one offline entry per origin and destination pair. A repeated pair only gets a new
     * search time; a new pair is appended. The whole list is then stored again.
     */
    private fun addOfflineRecentSearch(
        sourceID: String,
        destinationID: String,
        sourceLabel: String,
        destinationLabel: String
    ) {
        var recentSearchList: MutableList<RecentSearch> = mutableListOf()
        var containsCheck = false
        var containsIndex = 0
        try {
            // When nothing is stored the !! throws, the catch logs it, and the method goes on with
            // an empty list.
            recentSearchList = ModelPreferencesManager.offlineRecentSearch!!
            if (recentSearchList.isNotEmpty()) {
                val size = recentSearchList.size
                for (index in 0 until size) {
                    val recentSearch = recentSearchList[index]
                    // Ids are compared ignoring case; when several entries match, the last one's
                    // index is used.
                    if (recentSearch.originId.equals(sourceID, true) &&
                            recentSearch.destId.equals(destinationID, true)
                    ) {
                        containsCheck = true
                        containsIndex = index
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "RecentSearch exceptionMessage " + e.message)
        }
        // The new entry gets its time from getTodayDateDMMMYHm12, the same as an updated one.
        if (!containsCheck) {
            val singleRecentSearch = RecentSearch()
            singleRecentSearch.originId = sourceID
            singleRecentSearch.destId = destinationID
            singleRecentSearch.originName = sourceLabel
            singleRecentSearch.destName = destinationLabel
            singleRecentSearch.searchTime = getTodayDateDMMMYHm12()
            recentSearchList.add(singleRecentSearch)
            Log.d(
                TAG,
                "RecentSearch Data Added " + singleRecentSearch.originName + " " + getTodayDateDMMMYHm12()
            )
        } else {
            recentSearchList[containsIndex].searchTime = getTodayDateDMMMYHm12()
        }
        // The full list is written back every time, so a first search creates the stored list.
        ModelPreferencesManager.putOfflineRecentSearch(recentSearchList)
    }

    companion object {
        /**
         * Used as the log tag, as the screen tag sent to MainActivity, and read through
         * OffersAdapter.TAG as the view tag of offer items.
         */
        val TAG: String = HomeFragment::class.java.simpleName
    }
}
