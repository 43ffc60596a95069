package com.pelvemex.mba.tsoperator.pojo.angular_meta

/** The operator's theme colours ("#RRGGBB"). The defaults are the app's own theme. */
class AppColorCodes {
    var navBgColor: String = "#1565C0"
    var iconsAndButtonsColor: String = "#1565C0"
    var textTitleColor: String = "#FFFFFF"
    var homeBgColor: String = "#1565C0"
    var homeHeadingTextColor: String = "#FFFFFF"
    var textFieldPlaceholderColor: String = "#FFFFFF"
    var sectionHeaderTextColor: String = "#424242"
    var viewBgColor: String = "#F5F5F5"
    var bookingBgColor: String = "#1565C0"
    var bookingTxtColor: String = "#FFFFFF"
}
