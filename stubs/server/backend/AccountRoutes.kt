package backend

/** Routes of the account screens (see BackendServer.kt). */
fun BackendServer.accountRoutes() {
}
