// Stand-in for the session-recording SDK's verification server (com/uxcam), which can't be had here.
// Its key check is a licence check, so this stand-in refuses every key: it answers each
// POST /verify with {"verify_status": false, "log": "..."}; recording and uploads stay off.
// Usage: node stubs/uxcam-verify-server.js [port]   (listens on 127.0.0.1, default port 1338)
const http = require('http');

const port = Number(process.argv[2] || 1338);

function fields(body, type) {
  if ((type || '').startsWith('multipart/form-data')) {
    const out = {};
    const re = /name="([^"]+)"\r\n\r\n([^\r]*)\r\n/g;
    let m;
    while ((m = re.exec(body))) out[m[1]] = m[2];
    return out;
  }
  return Object.fromEntries(new URLSearchParams(body));
}

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    if (req.method !== 'POST' || req.url.split('?')[0] !== '/verify') {
      res.writeHead(404, { 'Content-Type': 'application/json' });
      res.end(JSON.stringify({ error: 'not found' }));
      return;
    }
    const form = fields(Buffer.concat(chunks).toString('utf8'), req.headers['content-type']);
    const log = form.key
      ? `The key "${form.key}" is not valid for ${form.package || 'this app'}.`
      : 'No key was sent.';
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify({ verify_status: false, log }));
  });
}).listen(port, '127.0.0.1', () => console.log(`verification stand-in on http://127.0.0.1:${port}/verify`));
