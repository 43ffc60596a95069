package com.pelvemex.mba.tsoperator.pojo.packageBooking

/** Reply of the package form verification; the screen reads nothing from it. */
class BuscartourpackagesModel
