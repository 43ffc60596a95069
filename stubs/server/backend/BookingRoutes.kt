package backend

/** Routes of the booking screens (see BackendServer.kt). */
fun BackendServer.bookingRoutes() {
}
