package backend

/** Routes of the home screens (see BackendServer.kt). */
fun BackendServer.homeRoutes() {
}
