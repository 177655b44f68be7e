package backend;

/** The backend stand-in's User calls (being written). */
class UserApi {
    static void routes(Backend backend) {
    }
}
