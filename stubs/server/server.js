// The app's backend on this machine (the hosted one can't be had): the real parse-server on PostgreSQL,
// files on disk in ./files (start.sh runs it from here), and the ad config file from ./public, all on 127.0.0.1 only.
// start.sh starts it; the schema of the app's two classes is declared at start.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
const appId = process.env.APP_ID || 'minemapcollection';
const clientKey = process.env.CLIENT_KEY || 'minemapcollection-client';
const masterKey = process.env.MASTER_KEY || 'minemapcollection-master';

// Clients may read both classes and update rows (the app saves a map's Download and AdsClick); only the
// master key adds or deletes rows.
const clientRights = { find: { '*': true }, get: { '*': true }, count: { '*': true }, update: { '*': true } };
const schema = {
  Tab: { Type: 'Number', Name: 'String' },
  Map: {
    Name: 'String', User: 'String', Type: 'Number', Vote: 'Number', Download: 'Number', Ads: 'Number',
    AdsClick: 'Number', AdsPackage: 'String', Review: 'Number', Icon: 'File', Zip: 'File', Html: 'File',
  },
};

async function declareSchema() {
  for (const [className, columns] of Object.entries(schema)) {
    const fields = Object.fromEntries(Object.entries(columns).map(([name, type]) => [name, { type }]));
    const response = await fetch(`${serverURL}/schemas/${className}`, {
      method: 'POST',
      headers: { 'X-Parse-Application-Id': appId, 'X-Parse-Master-Key': masterKey, 'Content-Type': 'application/json' },
      body: JSON.stringify({ className, fields, classLevelPermissions: clientRights }),
    });
    const body = await response.json();
    if (!response.ok && body.code !== 103) throw new Error(`schema ${className}: ${JSON.stringify(body)}`);
  }
}

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/minemapcollection',
    appId, clientKey, masterKey, serverURL,
    masterKeyIps: ['127.0.0.1', '::1'],
    filesAdapter: new FSFilesAdapter(), // ./files of the working directory
    fileUpload: { fileExtensions: ['.*'] },
  });
  await server.start();
  const app = express();
  app.use(express.static(path.join(__dirname, 'public')));
  app.use('/parse', server.app);
  const httpServer = app.listen(port, '127.0.0.1');
  server.server = httpServer;
  await new Promise((resolve) => httpServer.once('listening', resolve));
  await declareSchema();
  console.log(`ready on ${serverURL}`);
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});
