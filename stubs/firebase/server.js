// Stand-in for the realtime database at https://sensor-monitor.example, which can't be had here:
// hands on to the npm package firebase-server over TLS on port 443, loads the readings from a JSON
// file, and opens the package's plain REST port on 127.0.0.1 to change a reading while the app runs.
// Usage: node server.js CERT.p12 PASSWORD READINGS.json [REST_PORT]
const fs = require('fs');
const https = require('https');
const FirebaseServer = require('firebase-server');
const { HttpServer } = require('firebase-server/dist/lib/http-server');

const [pfx, passphrase, readings, restPort = 5000] = process.argv.slice(2);
const server = https.createServer({ pfx: fs.readFileSync(pfx), passphrase }).listen(443, () => {
    const db = new FirebaseServer({ server }, 'sensor-monitor.example', JSON.parse(fs.readFileSync(readings)));
    HttpServer(restPort, '127.0.0.1', db.app.database());
    console.log(`database stand-in on :443, REST on http://127.0.0.1:${restPort}`);
});
