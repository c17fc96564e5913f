// Stand-in for Facebook's token check (the Graph API that Parse Server's own facebook adapter asks), a
// sign-in service that is not rebuilt here. It accepts the tokens that the app's Facebook stand-in
// (stubs/com/facebook/Session.java) issues for an account: "standin-<account id>-<random part>".
// Parse Server loads it with --auth '{"facebook":{"module":"<this file>"}}'.
module.exports = {
  validateAuthData(authData) {
    const id = authData && authData.id;
    const token = authData && authData.access_token;
    if (typeof id === 'string' && id !== '' && typeof token === 'string' && token.startsWith(`standin-${id}-`)) {
      return Promise.resolve();
    }
    return Promise.reject(new Error('Facebook auth is invalid for this user.'));
  },
  validateAppId() {
    return Promise.resolve();
  },
};
