// Stand-in for a mail service (none is reachable here): the local Parse Server's email adapter.
// Each mail, password reset and verification link is appended to a file as one JSON line.
const fs = require('fs');

module.exports = (options = {}) => {
  const write = (kind, data) =>
    fs.appendFileSync(options.file || 'mails.jsonl', JSON.stringify({ kind, ...data }) + '\n');
  return {
    sendMail: async (mail) => write('mail', mail),
    sendPasswordResetEmail: async ({ link, appName, user }) =>
      write('passwordReset', { link, appName, email: user.get('email') }),
    sendVerificationEmail: async ({ link, appName, user }) =>
      write('verification', { link, appName, email: user.get('email') }),
  };
};
